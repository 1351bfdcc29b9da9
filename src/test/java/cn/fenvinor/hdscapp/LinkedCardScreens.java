package cn.fenvinor.hdscapp;

import static org.junit.Assert.assertNotNull;

import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;

import app.options.DeviceLinkManager;
import app.tick.CardSearchTest;
import cards.CardStandIn;
import cards.SimpleColorCardStandIn;

/**
 * Base of the tests of screens that work on the linked single-colour card: before each test the
 * stand-in cards start, the app's search finds the single-colour one and the app links to it;
 * after it the screens the test started are closed and the cards stop.
 */
public abstract class LinkedCardScreens {

    @Rule
    public final Screens screens = new Screens();

    protected SimpleColorCardStandIn standIn;
    protected SimpleColorCard card;

    @Before
    public void linkCard() throws Exception {
        CardStandIn.start();
        standIn = CardStandIn.simpleColor();
        card = CardSearchTest.searchSimpleColorCard();
        assertNotNull("search did not find the single-colour card", card);
        DeviceLinkManager.getInstance().selectCard(card.getCardId());
    }

    @After
    public void stopCards() {
        CardStandIn.stop();
    }
}

package app.tick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.service.imp.TickService;

import app.card.CardManager;
import cards.CardStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The search service finds both stand-in cards and keeps them as each reports itself. */
@RunWith(RobolectricTestRunner.class)
public class CardSearchTest {

    /**
     * The search started by a test; it stays null if the test fails before building it, which
     * tearDown checks.
     */
    private ServiceController<TickService> service;

    @Before
    public void setUp() throws Exception {
        CardStandIn.start();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        CardStandIn.stop();
    }

    /**
     * Waits up to 10 s for the search to bring in (or resync, since CardManager keeps the cards of
     * earlier tests) a card of the given id whose width, version and model are the card's own, and
     * that is online again (an earlier test may have left it offline).
     */
    static Card awaitCard(String cardId, int width, String version, int modelId) throws InterruptedException {
        // 100 polls of 100 ms give the 10 s limit; the result is null if the card never matches.
        for (int i = 0; i < 100; i++) {
            Card card = CardManager.getInstance().getCard(cardId);
            if (card != null && card.isOnline() && card.getName() != null && card.getWidth() == width
                    && version.equals(card.getVersion()) && card.getModel() != null
                    && card.getModel().getId() == modelId) {
                return card;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** The id the app gives the single-colour stand-in (its GUID as a string). */
    static String simpleColorId() {
        // The single-colour card is looked up by this GUID string, while the full-colour one uses
        // its plain id.
        return app.cardconfig.GuidUtils.toGuidString(CardStandIn.simpleColor().guid);
    }

    /** Runs the search until both cards are in CardManager; returns the single-colour one. */
    public static SimpleColorCard searchSimpleColorCard() throws InterruptedException {
        // create() starts the search; the service is destroyed in finally, so it stops even when
        // the wait or the cast throws.
        ServiceController<TickService> search = Robolectric.buildService(TickService.class).create();
        try {
            // A null from awaitCard casts to null, so callers get null, not an exception, when the
            // card is not found.
            return (SimpleColorCard) awaitCard(simpleColorId(), CardStandIn.simpleColor().width, CardStandIn.simpleColor().version,
                CardStandIn.simpleColor().modelId);
        } finally {
            search.destroy();
        }
    }

    public static FullColorCard searchFullColorCard() throws InterruptedException {
        ServiceController<TickService> search = Robolectric.buildService(TickService.class).create();
        try {
            return (FullColorCard) awaitCard(CardStandIn.fullColor().id, CardStandIn.fullColor().width, CardStandIn.fullColor().version,
                CardStandIn.fullColor().modelId);
        } finally {
            search.destroy();
        }
    }

    @Test
    public void searchFindsBothCardsWithTheirIdSizeAndVersion() throws Exception {
        // Kept in the field so tearDown destroys it.
        service = Robolectric.buildService(TickService.class).create();

        Card simple = awaitCard(simpleColorId(), CardStandIn.simpleColor().width, CardStandIn.simpleColor().version,
                CardStandIn.simpleColor().modelId);
        assertNotNull("the single-colour card was not found", simple);
        assertTrue(simple instanceof SimpleColorCard);
        assertEquals(64, simple.getWidth());
        assertEquals(32, simple.getHeight());
        assertEquals("V4.30", simple.getVersion());
        assertEquals("Single colour stand-in", simple.getName());
        assertEquals("127.0.0.1", simple.getIpAddress());
        assertEquals("SC-W1", simple.getModelName());
        assertTrue(simple.isSupportDeviceLock());
        assertTrue(((SimpleColorCard) simple).isXR809Series());

        // The full-colour card may arrive later than the single-colour one, so it gets its own
        // wait.
        Card full = awaitCard(CardStandIn.fullColor().id, CardStandIn.fullColor().width, CardStandIn.fullColor().version,
                CardStandIn.fullColor().modelId);
        assertNotNull("the full-colour card was not found", full);
        assertTrue(full instanceof FullColorCard);
        assertEquals(128, full.getWidth());
        assertEquals(64, full.getHeight());
        assertEquals("5.3.0.1", full.getVersion());
        assertEquals("Full colour stand-in", full.getName());
        assertEquals("FC-W1", full.getModelName());
        // The earlier card is checked again so that finding the second did not knock the first
        // offline.
        assertTrue(full.isOnline());
        assertTrue(simple.isOnline());
    }

    @Test
    public void aLockedFullColourCardIsKnownAsLockedAndItsStatusReportIsConfirmed() throws Exception {
        CardStandIn.fullColor().lockPassword = "4321";
        service = Robolectric.buildService(TickService.class).create();
        Card full = awaitCard(CardStandIn.fullColor().id, CardStandIn.fullColor().width,
                CardStandIn.fullColor().version, CardStandIn.fullColor().modelId);
        assertNotNull(full);
        // Lock state may sync after the card's basic details, so this polls up to 60 × 100 ms = 6
        // s.
        for (int i = 0; i < 60 && !full.isEnableDeviceLock(); i++) {
            Thread.sleep(100);
        }
        assertTrue(full.isEnableDeviceLock());
        assertTrue(full.isWifiPwdSafe());
        for (int i = 0; i < 60 && CardStandIn.fullColor().lockStatusConfirmations == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(CardStandIn.fullColor().lockStatusConfirmations > 0);
    }

    @Test
    public void aCardThatStopsAnsweringGoesOfflineAfterSixRounds() throws Exception {
        // A width no other test gives the card, so the card awaited is the one this search synced
        // (an earlier search may have left it online with fewer rounds to go).
        CardStandIn.simpleColor().width = 80;
        service = Robolectric.buildService(TickService.class).create();
        Card simple = awaitCard(simpleColorId(), CardStandIn.simpleColor().width, CardStandIn.simpleColor().version,
                CardStandIn.simpleColor().modelId);
        assertNotNull(simple);
        assertTrue(simple.isOnline());

        CardStandIn.simpleColor().silent = true;
        long stopped = System.currentTimeMillis();
        // After 5 s of silence the card must still be online.
        Thread.sleep(5000);
        assertTrue("offline too soon", simple.isOnline());
        // Polls every 200 ms until the card goes offline or 30 s have passed since the silence
        // began.
        while (simple.isOnline() && System.currentTimeMillis() - stopped < 30000) {
            Thread.sleep(200);
        }
        assertFalse(simple.isOnline());
    }

    @Test
    public void aCardChangedOnTheNetworkIsResyncedByTheNextRounds() throws Exception {
        service = Robolectric.buildService(TickService.class).create();
        Card simple = awaitCard(simpleColorId(), CardStandIn.simpleColor().width, CardStandIn.simpleColor().version,
                CardStandIn.simpleColor().modelId);
        assertNotNull(simple);

        // The same Card object is checked below, so the test needs CardManager to update that
        // entry in place, not replace it.
        CardStandIn.simpleColor().width = 96;
        // Up to 60 × 100 ms = 6 s for a later round to pick up the new width.
        for (int i = 0; i < 60 && simple.getWidth() != 96; i++) {
            Thread.sleep(100);
        }
        assertEquals(96, simple.getWidth());
    }
}

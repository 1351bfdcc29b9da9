package app.util;

import com.fenvinor.applibs.common.model.CardConfig;

import java.util.Comparator;

public class CardConfigComparator implements Comparator<CardConfig> {
	
	/**
	 * Null sorts after any non-null string, and two nulls are equal.
	 */
	private int compareNullable(String s, String t) {
	    if (s == null && t == null) {
	        return 0;
	    }
	    if (s == null) {
	        return 1;
	    }
	    if (t == null) {
	        return -1;
	    }
	    return s.compareTo(t);
	}
	
	@Override
	public int compare(CardConfig lhs, CardConfig rhs) {
		int comparison = 0;
		
		// Online state in descending order first
		comparison = compareNullable(rhs.getIsOnline(), lhs.getIsOnline());
		
		// Because the arguments above are swapped, "true" sorts before "false", and a null online
		// state sorts before both.
		if (comparison == 0) {
			
			// The IP rule runs only when both sides share a state other than "true", including
			// both null.
			if (!"true".equals(lhs.getIsOnline())) {
				String lIpAddress = lhs.getIp();
				String rIpAddress = rhs.getIp();
				
				if ("0.0.0.0".equals(lIpAddress) && !"0.0.0.0".equals(rIpAddress)) {
					comparison = -1;
				}
				else if (!"0.0.0.0".equals(lIpAddress) && "0.0.0.0".equals(rIpAddress)) {
					comparison = 1;
				}
			}
			
			// Comparison by card model name, then (if they have the same name) by card name
			if (comparison == 0) {
				comparison = compareNullable(lhs.getModelName(), rhs.getModelName());
				
				if (comparison == 0) {
					comparison = compareNullable(lhs.getCardName(), rhs.getCardName());
				}
			}
		}
		
		return comparison;
	}

}

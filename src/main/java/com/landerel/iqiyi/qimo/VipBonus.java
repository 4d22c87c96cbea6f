/*
 * Holds VIP month figures and a highlight, all as strings.
 */
package com.landerel.iqiyi.qimo;

class VipBonus {
    public String receive_sport_months;
    public String additional_vip_months;
    public String builtin_vip_months;
    public String receive_vip_months;
    public String highlight;
    
    /**
     * True only when all four month fields are null; highlight is ignored, and an empty string
     * counts as present.
     */
    public boolean isVipEmpty() {
    	if(receive_sport_months == null &&
    		    receive_vip_months == null &&
    		    additional_vip_months == null &&
    		    builtin_vip_months == null)
    	{
    		return true;
    	}else {
    		return false;
    	}
    }
}

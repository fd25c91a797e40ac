// Stand-in for the Adjust SDK's AdjustAttribution: the attribution's network, campaign, ad group and creative.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;

    @Override
    public String toString() {
        return "AdjustAttribution{" + network + ", " + campaign + ", " + adgroup + ", " + creative + "}";
    }
}

// Stand-in for consentmanager's OnOpenCallback: told when the consent layer opens.
package net.consentmanager.sdk.common.callbacks;

public interface OnOpenCallback {
    void onConsentLayerOpened();
}

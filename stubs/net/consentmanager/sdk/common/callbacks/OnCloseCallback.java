// Stand-in for consentmanager's OnCloseCallback: told when the user closes the consent layer.
package net.consentmanager.sdk.common.callbacks;

public interface OnCloseCallback {
    void onConsentLayerClosed();
}

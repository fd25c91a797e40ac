// Stand-in for Play Games' input mapping entry point: hands out the process's one InputMappingClient.
package com.google.android.libraries.play.games.inputmapping;

import android.app.Activity;

public final class Input {
    static InputMappingClient client;

    private Input() {
    }

    public static InputMappingClient getInputMappingClient(Activity activity) {
        if (client == null) {
            client = new InputMappingClient();
        }
        return client;
    }
}

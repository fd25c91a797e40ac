package com.jalrotor.googleextralibs;

public final class R {
    private R() {
        // Prevents instantiation
    }
}

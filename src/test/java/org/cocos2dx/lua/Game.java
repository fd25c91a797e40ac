package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The game's side in tests: starts the app and reads what Lua is told through the bridge's log. */
public final class Game {
    private static final String BRIDGE = "Cocos2dxLuaJavaBridge";

    private Game() {
    }

    /** Launches AppActivity through create, start and resume, then runs the main looper. */
    public static ActivityController<AppActivity> start() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> bridgeLines(String prefix) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BRIDGE)) {
            if (item.msg.startsWith(prefix)) {
                lines.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
            }
        }
        return lines;
    }

    /** Every JSON object that the Lua function got, in order. */
    public static List<JSONObject> heard(int luaFunctionId) {
        List<JSONObject> answers = new ArrayList<>();
        for (String line : bridgeLines("callLuaFunctionWithString(" + luaFunctionId + ", ")) {
            try {
                answers.add(new JSONObject(line));
            } catch (JSONException e) {
                throw new AssertionError(line, e);
            }
        }
        return answers;
    }

    /** The last JSON object that the Lua function got, or null. */
    public static JSONObject last(int luaFunctionId) {
        List<JSONObject> answers = heard(luaFunctionId);
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }

    public static boolean released(int luaFunctionId) {
        return bridgeLines("releaseLuaFunction(").contains(String.valueOf(luaFunctionId));
    }

    /** The values that the Lua global function got, in order. */
    public static List<String> global(String name) {
        return bridgeLines("callLuaGlobalFunctionWithString(" + name + ", ");
    }

    /** Serves the app icon as a picture on this machine and returns its URL. */
    public static String pictureUrl() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/icon.png").toPath());
        server.createContext("/pic.png", x -> {
            x.sendResponseHeaders(200, png.length);
            x.getResponseBody().write(png);
            x.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
    }
}

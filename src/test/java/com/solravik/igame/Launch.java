package com.solravik.igame;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import igame.Game;

/**
 * Starts the app as Android would and prints what the game was told and the views on screen:
 * mvn -q test -Dtest=Launch [-Dgm=text]
 */
public class Launch extends AppTestBase {
    @Test
    public void start() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (System.getProperty("gm") != null) {
            intent.putExtra("gm", System.getProperty("gm"));
        }
        IGameActivity activity = launch(intent);
        System.out.println("running: " + activity.getClass().getName());
        for (String[] message : Game.messages) {
            System.out.println("game was told: " + String.join(" | ", message));
        }
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        String id = "";
        try {
            id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException unnamed) {
            // a view with a generated id
        }
        System.out.println(indent + view.getClass().getSimpleName() + id);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

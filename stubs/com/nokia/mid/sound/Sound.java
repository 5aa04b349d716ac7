package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Stand-in for the Nokia phone API (com.nokia.mid.sound): plays a sound held in a byte array by
 * handing it on to an MMAPI Player. getState() is 0 while the sound plays and 1 when it is stopped.
 */
public class Sound {

    private byte[] data;
    private Player player;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        stop();
        this.data = data;
    }

    public void play(int loops) {
        stop();
        try {
            // The type argument is ignored and data is always WAV, unlike Nokia's Sound, which
            // honours the type.
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            player.setLoopCount(loops);
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            player.close();
            player = null;
        }
    }

    public int getState() {
        return player != null && player.getState() == Player.STARTED ? 0 : 1;
    }
}

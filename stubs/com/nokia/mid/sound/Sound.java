package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's tone player, which no package registry serves. The player is
 * the phone's sound device, so this one plays nothing: it is never busy, and every new request
 * goes through.
 */
public class Sound
{
    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 1;
    private static final int SOUND_STOPPED = 0;

    public Sound(byte[] data, int type)
    {
    }

    public void init(byte[] data, int type)
    {
    }

    public void setGain(int gain)
    {
    }

    public void play(int loop)
    {
    }

    public int getState()
    {
        // Always stopped here, unlike Nokia's player, which reports playing while a tone sounds.
        return SOUND_STOPPED;
    }
}

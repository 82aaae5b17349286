package com.c19.diradio;

/**
 * An interface for implementing radio logic
 */
public interface IUIRadioManager
{
        /**
         * The form of resource is left to each implementation.
         */
        void startRadio(String resource);
        void stopRadio();
        boolean isPlaying();
        void connect();
        void disconnect();
}

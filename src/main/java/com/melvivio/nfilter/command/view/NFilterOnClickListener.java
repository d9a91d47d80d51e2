package com.melvivio.nfilter.command.view;

/** Receives what the keypad hands on after each key. */
public interface NFilterOnClickListener {

    void onNFilterClick(NFilterTO nFilterTO);
}

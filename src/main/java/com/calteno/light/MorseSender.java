/*
 * Flashes text as Morse code on a worker thread through a TorchControl, with timing counted in
 * multiples of unitMillis. run lowercases the text, looks up each letter or digit in the table and
 * plays its elements with dot or dash, reporting each character to the activity. stop sets a
 * volatile flag and interrupts the thread that last slept, so sending ends at the next element
 * check. With repeat set, the whole text is sent again after a word gap.
 */
package com.calteno.light;

import java.util.HashMap;

public class MorseSender implements Runnable {
    private TorchControl controller;
    private String text;
    /**
     * At 500 ms, a dot is lit for 500 ms and a dash for 1500 ms.
     */
    private long unitMillis = 500;
    private boolean repeat;
    private MorseActivity activity;

    // 't' marks a short signal, 'd' a long one
    private HashMap<String, String> morseTable;

    public MorseSender(TorchControl controller, String text, MorseActivity activity, boolean repeat){
        this.controller = controller;
        this.text = text;
        this.activity = activity;
        this.repeat = repeat;
        buildMorseTable();
    }

    private void sleepFor(long ms){
        try {
            // Records the sending thread so stop can interrupt this sleep; an interrupt just ends
            // the sleep early.
            worker = Thread.currentThread();
            Thread.sleep(ms);
        } catch ( InterruptedException ex){
        } catch (Exception ex){
            MainActivity.logError(ex, "Morse code sleep");
        }
    }

    private void buildMorseTable() {
        morseTable = new HashMap<>();
        morseTable.put("a", "td");
        morseTable.put("b", "dttt");
        morseTable.put("c", "dtdt");
        morseTable.put("d", "dtt");
        morseTable.put("e", "t");
        morseTable.put("f", "ttdt");
        morseTable.put("g", "ddt");
        morseTable.put("h", "tttt");
        morseTable.put("i", "tt");
        morseTable.put("j", "tddd");
        morseTable.put("k", "dtd");
        morseTable.put("l", "tdtt");
        morseTable.put("m", "dd");
        morseTable.put("n", "dt");
        morseTable.put("o", "ddd");
        morseTable.put("p", "tddt");
        morseTable.put("q", "ddtd");
        morseTable.put("r", "tdt");
        morseTable.put("s", "ttt");
        morseTable.put("t", "d");
        morseTable.put("u", "ttd");
        morseTable.put("v", "tttd");
        morseTable.put("w", "tdd");
        morseTable.put("x", "dttd");
        morseTable.put("y", "dtdd");
        morseTable.put("z", "ddtt");

        morseTable.put("1", "tdddd");
        morseTable.put("2", "ttddd");
        morseTable.put("3", "tttdd");
        morseTable.put("4", "ttttd");
        morseTable.put("5", "ttttt");
        morseTable.put("6", "dtttt");
        morseTable.put("7", "ddttt");
        morseTable.put("8", "dddtt");
        morseTable.put("9", "ddddt");
        morseTable.put("0", "ddddd");
    }

    private void dot(){
        if (stopped)
            return;
        idle();
        controller.turnOn(activity);

        sleepFor(unitMillis);

        controller.turnOff(activity);
        idle();
        // A dot is on for one unit and off for one; symbolGap then adds two, so elements are three
        // units apart, and 'e' alone takes 2000 ms at 500 ms per unit.
        sleepFor(unitMillis);
        idle();
    }

    private void idle(){
    }
    private void wordGap() {
        // Added after the three units that follow a letter's last element, giving seven units
        // before the next word.
        sleepFor(4 * unitMillis);
    }
    private void symbolGap() {
        sleepFor(2 * unitMillis);
    }

    private void dash(){
        if (stopped)
            return;
        controller.turnOn(activity);

        sleepFor(3 * unitMillis);

        controller.turnOff(activity);
        sleepFor(unitMillis);
    }

    Thread worker;

    /**
     * stop sets the flag that dot, dash and the element loop check, then interrupts the current
     * sleep, so sending ends at the next element.
     */
    public void stop() {
        try {
            stopped = true;
            if (worker != null)
                worker.interrupt();
        }catch (Exception e){
            MainActivity.logError(e, "Morsecode Destroy");
        }
    }

    /**
     * Lets a caller clear the flag before sending again, since stop leaves it set.
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Volatile because stop is called from a thread other than the one running run.
     */
    private volatile boolean stopped;

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    @Override
    public void run() {
        try {
            text = text.toLowerCase();
            boolean cont = true;
            do {
                for (int i = 0; i < text.length(); i++) {
                    char ch = text.charAt(i);
                    if (!stopped)
                        activity.showSendingChar(ch);
                    // Spaces wait a word gap, and characters missing from the table, such as
                    // punctuation, are skipped without a pause, though both were already shown to
                    // the activity.
                    if (ch == ' ') {
                        wordGap();
                        continue;
                    }
                    String morse = morseTable.get("" + ch);
                    if (morse == null)
                        continue;
                    for (int j = 0; j < morse.length(); j++) {
                        // Checked before each element, so a stop ends the run within one element
                        // and still resets the activity's sending state.
                        if (stopped) {
                            activity.resetSendingState();
                            return;
                        }
                        char morseChar = morse.charAt(j);
                        if (morseChar == 't')
                            dot();
                        else
                            dash();

                        symbolGap();
                    }
                }
                // Repeats only while repeat is set and no stop came; a word gap separates one pass
                // from the next.
                cont = repeat && !stopped;
                if (cont) {
                    wordGap();
                }
            } while (cont);
            activity.resetSendingState();
        }catch (Exception e){
            MainActivity.logException(e);
        }
    }
}

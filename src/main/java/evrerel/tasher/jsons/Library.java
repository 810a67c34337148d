/*
 * Groups named commands under a library name; actions find a library by name, then a command by
 * getName.
 */
package evrerel.tasher.jsons;

import java.util.ArrayList;

public class Library {
    public String name;
    public ArrayList<Runnable> runnables;

    public Library(String name, ArrayList<Runnable> runs) {
        this.name = name;
        this.runnables = runs;
    }

    public interface Runnable {

        /**
         * Receives the substituted data; state and set store the returned value, and run ignores
         * it.
         */
        String run(ArrayList<String> datas) throws Script.ScriptException;

        String getName();
    }
}

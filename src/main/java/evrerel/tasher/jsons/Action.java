/*
 * Turns one JSON entry of a function, such as {"run verbose-java.out": ["text"]}, into a command
 * with its arguments, and carries it out against a function and its script. The constructor splits
 * the entry's key into command, specify and secondarySpecify, or keeps the array whole for a
 * condition. execute then puts variable values into the data and dispatches on the command word.
 * run calls a library command, state writes a script-wide static, set writes a local of the
 * calling function, and condition hands the array to a Condition.
 */
package evrerel.tasher.jsons;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Action {
    /**
     * Command words that execute compares with the first word of an entry's key.
     */
    public static String RUN = "run";

    public static String SET = "set";

    public static String CONDITION = "condition";

    public static String STATE = "state";

    /**
     * First word of the key, or the whole key for a condition entry; execute dispatches on it.
     */
    public String command;

    /**
     * The entry's key unchanged, also used to name the failing action in ScriptException messages.
     */
    public String fullAction;

    /**
     * Argument strings from the entry's array, still holding upper-case variable names; it stays
     * null for condition entries.
     */
    public ArrayList<String> datas;

    /**
     * Second word of the key: a variable name for plain state and set, or library.command for run
     * and for a state or set that has a third word.
     */
    public String specify;

    /**
     * Third word of the key, if any; when present, state and set store the library command's
     * result under this variable name.
     */
    public String secondarySpecify;

    /**
     * Branch list of a condition entry, parsed only when execute runs it.
     */
    public JSONArray conditionArray;

    public Action(JSONObject object) {
        // Only the first key of the object is read, so each action entry should hold one key.
        String next = object.keys().next();
        fullAction = next;
        // A key ending in condition keeps its array for Condition; every other key is parsed as a
        // command with string arguments.
        if (next.endsWith(CONDITION)) {
            initCondition(object.getJSONArray(next));
        } else {
            initAction(object.getJSONArray(next));
        }
    }

    private void initAction(JSONArray datas) {
        this.datas = new ArrayList<>();
        for (int d = 0; d < datas.length(); d++) {
            this.datas.add(datas.getString(d));
        }
        // Splitting on single spaces, "state verbose-java.in variable" gives command state,
        // specify verbose-java.in and secondarySpecify variable, while "run verbose-java.out"
        // leaves secondarySpecify null.
        String[] split = fullAction.split(" ");
        if (split.length >= 1) {
            command = split[0];
            if (split.length >= 2) {
                specify = split[1];
                if (split.length >= 3)
                    secondarySpecify = split[2];
            }
        }
    }

    private void initCondition(JSONArray functions) {
        conditionArray = functions;
        command = fullAction;
    }

    /**
     * Carries out the action with f's locals and s's statics in scope; a failed lookup or a bad
     * format is raised as a ScriptException that names fullAction.
     */
    public void execute(Function f, Script s) throws Script.ScriptException {
        ArrayList<Variable> combined = new ArrayList<>();
        // Locals are added before statics, so when both hold the same name the local's value is
        // substituted first and wins.
        combined.addAll(f.localVariables);
        combined.addAll(s.statics);
        // Substitute upper-cased variable names with their values in a copy of the data, so the
        // parsed data keep the names for the next execution.
        ArrayList<String> datas = this.datas == null ? null : new ArrayList<>(this.datas);
        if (datas != null) {
            for (int i = 0; i < combined.size(); i++) {
                for (int i2 = 0; i2 < datas.size(); i2++) {
                    // A variable named "count" is written COUNT in data, and is replaced in every
                    // data entry that contains it.
                    if (datas.get(i2).contains(combined.get(i).name.toUpperCase())) {
                        datas.set(i2, datas.get(i2).replace(combined.get(i).name.toUpperCase(), combined.get(i).bareValue));
                    }
                }
            }
        }
        if (command.equals(RUN)) {
            // specify must split on the dot into exactly two parts, library and command:
            // "verbose-java.out" gives verbose-java and out, while "out" or "a.b.c" is rejected as
            // a wrong format.
            String[] specifySplit = specify.split("\\.");
            if (specifySplit.length == 2) {
                // The library must also be named in the script's meta requires list, even when it
                // is among the supplied libraries.
                if (s.metadata.requirements.contains(specifySplit[0])) {
                    boolean found = false;
                    for (int a = 0; a < s.libraries.size(); a++) {
                        if (s.libraries.get(a).name.equals(specifySplit[0])) {
                            boolean foundCommand = false;
                            for (int b = 0; b < s.libraries.get(a).runnables.size(); b++) {
                                if (s.libraries.get(a).runnables.get(b).getName().equals(specifySplit[1])) {
                                    // For run, the command's return value is discarded.
                                    s.libraries.get(a).runnables.get(b).run(datas);
                                    foundCommand = true;
                                    break;
                                }
                            }
                            if (!foundCommand) {
                                throw new Script.ScriptException(fullAction, "Command " + specifySplit[1] + " Was Not Found In Library " + specifySplit[0]);
                            }
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        throw new Script.ScriptException(fullAction, "Library " + specifySplit[0] + " Not Found.");
                    }
                } else throw new Script.ScriptException(fullAction, "Action does not meet meta requirements.");
            } else throw new Script.ScriptException(fullAction, "Specify Format Wrong.");
        } else if (command.equals(STATE)) {
            // Without a third word, the first datum is stored as the static named by specify,
            // replacing an existing static of that name or appending a new one; any further data
            // are ignored.
            if (secondarySpecify == null) {
                if (datas.size() > 0) {
                    boolean found = false;
                    for (int st = 0; st < s.statics.size(); st++) {
                        if (s.statics.get(st).name.equals(specify)) {
                            s.statics.set(st, new Variable(specify, datas.get(0)));
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        s.statics.add(new Variable(specify, datas.get(0)));
                    }
                } else throw new Script.ScriptException(fullAction, "No Datas.");
            } else {
                // With a third word, the library command's result becomes the static named by
                // secondarySpecify: for "state verbose-java.in variable" with data ["My New Script
                // Works"], an in command that lowercases returns "my new script works", which is
                // stored as variable.
                String[] specifySplit = specify.split("\\.");
                if (specifySplit.length == 2) {
                    if (s.metadata.requirements.contains(specifySplit[0])) {
                        boolean foundVariable = false;
                        // After the search, st is the matching index, or statics.size() when
                        // the name is absent, which is when the add branch is taken.
                        int st;
                        for (st = 0; st < s.statics.size(); st++) {
                            if (s.statics.get(st).name.equals(secondarySpecify)) {
                                foundVariable = true;
                                break;
                            }
                        }
                        boolean found = false;
                        for (int a = 0; a < s.libraries.size(); a++) {
                            if (s.libraries.get(a).name.equals(specifySplit[0])) {
                                boolean foundCommand = false;
                                for (int b = 0; b < s.libraries.get(a).runnables.size(); b++) {
                                    if (s.libraries.get(a).runnables.get(b).getName().equals(specifySplit[1])) {
                                        String newValue = s.libraries.get(a).runnables.get(b).run(datas);
                                        if (!foundVariable) {
                                            s.statics.add(new Variable(secondarySpecify, newValue));
                                        } else {
                                            s.statics.set(st, new Variable(secondarySpecify, newValue));
                                        }
                                        foundCommand = true;
                                        break;
                                    }
                                }
                                if (!foundCommand) {
                                    throw new Script.ScriptException(fullAction, "Command " + specifySplit[1] + " Was Not Found In Library " + specifySplit[0]);
                                }
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            throw new Script.ScriptException(fullAction, "Library " + specifySplit[0] + " Not Found.");
                        }
                    } else throw new Script.ScriptException(fullAction, "Action does not meet meta requirements.");
                } else throw new Script.ScriptException(fullAction, "Specify Format Wrong.");
            }
        } else if (command.equals(SET)) {
            // Works the same as state, but the variable lives in the calling function's locals
            // instead of the script's statics.
            if (secondarySpecify == null) {
                if (datas.size() > 0) {
                    boolean found = false;
                    for (int st = 0; st < f.localVariables.size(); st++) {
                        if (f.localVariables.get(st).name.equals(specify)) {
                            f.localVariables.set(st, new Variable(specify, datas.get(0)));
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        f.localVariables.add(new Variable(specify, datas.get(0)));
                    }
                } else throw new Script.ScriptException(fullAction, "No Datas.");
            } else {
                String[] specifySplit = specify.split("\\.");
                if (specifySplit.length == 2) {
                    if (s.metadata.requirements.contains(specifySplit[0])) {
                        boolean foundVariable = false;
                        int st;
                        for (st = 0; st < f.localVariables.size(); st++) {
                            if (f.localVariables.get(st).name.equals(secondarySpecify)) {
                                foundVariable = true;
                                break;
                            }
                        }
                        boolean found = false;
                        for (int a = 0; a < s.libraries.size(); a++) {
                            if (s.libraries.get(a).name.equals(specifySplit[0])) {
                                boolean foundCommand = false;
                                for (int b = 0; b < s.libraries.get(a).runnables.size(); b++) {
                                    if (s.libraries.get(a).runnables.get(b).getName().equals(specifySplit[1])) {
                                        String newValue = s.libraries.get(a).runnables.get(b).run(datas);
                                        if (!foundVariable) {
                                            f.localVariables.add(new Variable(secondarySpecify, newValue));
                                        } else {
                                            f.localVariables.set(st, new Variable(secondarySpecify, newValue));
                                        }
                                        foundCommand = true;
                                        break;
                                    }
                                }
                                if (!foundCommand) {
                                    throw new Script.ScriptException(fullAction, "Command " + specifySplit[1] + " Was Not Found In Library " + specifySplit[0]);
                                }
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            throw new Script.ScriptException(fullAction, "Library " + specifySplit[0] + " Not Found.");
                        }
                    } else throw new Script.ScriptException(fullAction, "Action does not meet meta requirements.");
                } else throw new Script.ScriptException(fullAction, "Specify Format Wrong.");
            }
        } else if (command.equals(CONDITION)) {
            // A new Condition is parsed from the stored array on every execution, so its tests use
            // the variable values current at that moment.
            Condition c = new Condition(conditionArray);
            c.run(f, s);
        }
    }

}

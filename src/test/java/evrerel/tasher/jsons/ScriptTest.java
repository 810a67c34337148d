package evrerel.tasher.jsons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Runs scripts through Script as a host program does, with a library "lib" whose "out" records
 * the data it receives and whose "lower" returns the first entry in lower case.
 */
class ScriptTest {
    /**
     * Each "out" call appends its data list here, in call order. JUnit Jupiter's default
     * per-method lifecycle gives each test a fresh list.
     */
    private final List<List<String>> received = new ArrayList<>();

    /**
     * Builds one Library per name, each with the same two commands, all writing into the same
     * received list. libraries("lib", "other") therefore offers both libraries, so a rejection of
     * "other" must come from the meta requirements and not from a missing library.
     */
    private ArrayList<Library> libraries(String... names) {
        ArrayList<Library> libs = new ArrayList<>();
        for (String name : names) {
            ArrayList<Library.Runnable> runs = new ArrayList<>();
            // The lambda returns null instead of producing a value.
            runs.add(command("out", datas -> {
                received.add(datas);
                return null;
            }));
            // Uses only the first entry, so an empty data list would throw
            // IndexOutOfBoundsException.
            runs.add(command("lower", datas -> datas.get(0).toLowerCase()));
            libs.add(new Library(name, runs));
        }
        return libs;
    }

    /**
     * Pairs a command name with a lambda body as a Library.Runnable.
     */
    private static Library.Runnable command(String name, java.util.function.Function<ArrayList<String>, String> body) {
        return new Library.Runnable() {
            @Override
            public String run(ArrayList<String> datas) {
                return body.apply(datas);
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }

    /** A script requiring "lib", with the given statics and functions as JSON members. */
    private Script script(String statics, String functions) {
        // statics and functions are raw JSON fragments spliced into the text. An empty statics
        // gives "static": {}, and functions must be zero or more comma-separated members.
        return new Script("{\"meta\": {\"name\": \"t\", \"requires\": [\"lib\"]}, \"static\": {" + statics + "}, "
                + functions + "}", libraries("lib"));
    }

    /**
     * Fails the test unless run throws ScriptException, and returns that exception's message.
     */
    private String error(Script script, String function) {
        return assertThrows(Script.ScriptException.class, () -> script.run(function)).getMessage();
    }

    @Test
    void loadsFromTextAndObjectAndRunsFunctionByName() throws Exception {
        String text = "{\"meta\": {\"requires\": [\"lib\"]}, \"static\": {}, "
                + "\"a\": [{\"run lib.out\": [\"a\"]}], \"b\": [{\"run lib.out\": [\"b\"]}]}";
        new Script(text, libraries("lib")).run("b");
        new Script(new JSONObject(text), libraries("lib")).run("a");
        // The expected order b then a shows that both constructors accept the same JSON and run
        // only the named function.
        assertEquals(List.of(List.of("b"), List.of("a")), received);

        assertTrue(error(new Script(text, libraries("lib")), "c").endsWith("Function Not Found."));
        // A library named "other" does not satisfy the meta requirement for "lib".
        assertTrue(error(new Script(text, libraries("other")), "a")
                .endsWith("The Libraries Provided Don't Contain All Metadata Required Libraries."));
    }

    @Test
    void runSubstitutesVariablesIntoData() throws Exception {
        // The price value is "$5 \ 2" once Java and JSON escaping are removed, and it must come
        // out unchanged. This shows that dollar signs and backslashes in a value are not treated
        // specially when it is substituted.
        Script script = script("\"count\": \"1\", \"name\": \"static\", \"price\": \"$5 \\\\ 2\"",
                "\"f\": [{\"set name\": [\"local\"]}, {\"run lib.out\": [\"NAME\", \"COUNT\", \"COUNT\", \"PRICE\"]}], "
                        + "\"g\": [{\"state count\": [\"2\"]}]");
        script.run("f");
        script.run("g");
        script.run("f");
        // NAME resolves to the local "local", which shadows the static. Both COUNT tokens are
        // replaced. After g sets count to 2, the second run of f sees 2.
        assertEquals(List.of(List.of("local", "1", "1", "$5 \\ 2"), List.of("local", "2", "2", "$5 \\ 2")), received);
    }

    @Test
    void runRejectsBadSpecifyUnrequiredLibraryAndMissingCommand() {
        Script script = new Script("{\"meta\": {\"requires\": [\"lib\"]}, \"static\": {}, "
                + "\"format\": [{\"run lib\": []}], \"unrequired\": [{\"run other.out\": []}], "
                + "\"missing\": [{\"run lib.nothing\": []}]}", libraries("lib", "other"));
        assertEquals("Error On run lib. Specify Format Wrong.", error(script, "format"));
        assertEquals("Error On run other.out. Action does not meet meta requirements.", error(script, "unrequired"));
        assertEquals("Error On run lib.nothing. Command nothing Was Not Found In Library lib", error(script, "missing"));
    }

    @Test
    void stateSetsStaticSeenByLaterActionsAndFunctions() throws Exception {
        // "state lib.lower word" runs lib.lower on "ABC" and stores "abc" as the static word,
        // which g later reads. A single entry "COUNT WORD" has both tokens replaced, giving "5
        // abc".
        Script script = script("\"count\": \"1\"",
                "\"f\": [{\"state count\": [\"5\"]}, {\"run lib.out\": [\"COUNT\"]}, "
                        + "{\"state lib.lower word\": [\"ABC\"]}], "
                        + "\"g\": [{\"run lib.out\": [\"COUNT WORD\"]}], \"empty\": [{\"state count\": []}]");
        script.run("f");
        script.run("g");
        assertEquals(List.of(List.of("5"), List.of("5 abc")), received);
        assertEquals("Error On state count. No Datas.", error(script, "empty"));
    }

    @Test
    void setMakesLocalOfRunningFunctionOnly() throws Exception {
        Script script = script("",
                "\"f\": [{\"set tmp\": [\"v\"]}, {\"set lib.lower low\": [\"XY\"]}, {\"run lib.out\": [\"TMP LOW\"]}], "
                        + "\"g\": [{\"run lib.out\": [\"TMP LOW\"]}]");
        script.run("f");
        script.run("g");
        // In g, neither tmp nor low exists, so the tokens stay as typed.
        assertEquals(List.of(List.of("v xy"), List.of("TMP LOW")), received);
    }

    /** Runs one condition whose branch i, keyed keys[i], records "bi"; returns the recorded labels. */
    private List<String> condition(String... keys) throws Script.ScriptException {
        JSONArray branches = new JSONArray();
        for (int i = 0; i < keys.length; i++) {
            // Each key maps to one action that records "b" plus its index. JSONObject.put wraps
            // the List into a JSONArray.
            branches.put(new JSONObject().put(keys[i], new JSONArray().put(new JSONObject().put("run lib.out", List.of("b" + i)))));
        }
        received.clear();
        script("\"num\": \"3\", \"text\": \"State 2\", \"price\": \"$5\"", "\"f\": [{\"condition\": " + branches + "}]").run("f");
        List<String> labels = new ArrayList<>();
        // Flattens the recorded lists so that only the labels of the branches that ran remain.
        received.forEach(datas -> labels.addAll(datas));
        return labels;
    }

    @Test
    void conditionRunsFirstTrueBranch() throws Exception {
        assertEquals(List.of("b0"), condition("if (NUM==3)", "else"));
        assertEquals(List.of("b1"), condition("if (NUM!=3)", "else"));
        // With NUM 3, >> behaves as greater than, so 3>>2 is true and branch b0 runs. On the next
        // line, 3<<3 is false and the else branch runs.
        assertEquals(List.of("b0"), condition("if (NUM>>2)", "else"));
        assertEquals(List.of("b1"), condition("if (NUM<<3)", "else"));
        assertEquals(List.of("b0"), condition("if (NUM>=3)", "else"));
        assertEquals(List.of("b1"), condition("if (NUM<=2)", "else"));
        // The first elseif, 3>=3, is true, so b1 runs. The later true elseif (NUM>>0) is skipped
        // because only the first true branch runs.
        assertEquals(List.of("b1"), condition("if (NUM==4)", "elseif (NUM>=3)", "elseif (NUM>>0)", "else"));
        // No branch matches and there is no else, so nothing is recorded.
        assertEquals(List.of(), condition("if (NUM==4)"));
        // Values containing spaces or a dollar sign are compared as typed.
        assertEquals(List.of("b0"), condition("if (TEXT==State 2)", "else"));
        assertEquals(List.of("b0"), condition("if (PRICE==$5)", "else"));
    }

    @Test
    void conditionRejectsMisplacedBranches() {
        assertTrue(assertThrows(Script.ScriptException.class, () -> condition("elseif (NUM==3)"))
                .getMessage().endsWith("Condition Must Begin With If"));
        assertTrue(assertThrows(Script.ScriptException.class, () -> condition("if (NUM==4)", "if (NUM==3)"))
                .getMessage().endsWith("1+ Conditable on a condition must be ELSEIF or ELSE with no condition."));
    }

    @Test
    void runAtContextRunsOutsideFunctionWithScriptStatics() throws Exception {
        Script script = script("\"count\": \"7\"", "\"f\": []");
        script.runAtContext(new Function("outside", new JSONArray("[{\"run lib.out\": [\"COUNT\"]}]")));
        assertEquals(List.of(List.of("7")), received);
    }

    @Test
    void addStaticIsSubstitutedInData() throws Exception {
        Script script = script("", "\"f\": [{\"run lib.out\": [\"EXTRA\"]}]");
        // The lower-case name "extra" is matched by the upper-case token EXTRA, as with the JSON
        // statics.
        script.addStatic(new Variable("extra", "x"));
        script.run("f");
        assertEquals(List.of(List.of("x")), received);
    }

    @Test
    void examplePrintsItsResults() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Captures standard output, and the finally block restores it even if main throws.
        System.setOut(new PrintStream(buffer, true));
        try {
            evrerel.tasher.jsons.Test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = buffer.toString();
        for (String line : List.of("[joren State 2]", "[Success]", "[my new script works]")) {
            // Appending the line separator requires each expected text to end a line. The failure
            // message shows everything that was printed.
            assertTrue(printed.contains(line + System.lineSeparator()), printed);
        }
    }
}

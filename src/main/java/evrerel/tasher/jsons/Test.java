/*
 * Runs a sample script end to end with one library, verbose-java, whose out command prints its
 * data and returns null and whose in command returns its first datum in lower case. Function one
 * sets variable to State 2 and prints [joren State 2]. It then takes the if branch and prints
 * [Success], stores "my new script works" into variable through in, and prints it.
 */
package evrerel.tasher.jsons;

import java.util.ArrayList;

class Test {
    public static void main(String[] args) {
        // meta requires verbose-java, so running fails unless a library of that name is supplied.
        String s = "{\n" +
            "  \"meta\": {\n" +
            "    \"name\": \"Script1\",\n" +
            "    \"requires\": [\n" +
            "      \"verbose-java\"\n" +
            "    ]\n" +
            "  },\n" +
            "  \"static\": {\n" +
            "    \"variable\": \"State 1\"\n" +
            "  },\n" +
            "  \"one\": [{\n" +
            "      \"state variable\": [\"State 2\"]\n" +
            "    },\n" +
            "    {\n" +
            "      \"run verbose-java.out\": [\"joren VARIABLE\"]\n" +
            "    },\n" +
            "    {\n" +
            "      \"condition\": [{\n" +
            "          \"if (VARIABLE==State 2)\": [\n" +
            "            {\"run verbose-java.out\": [\"Success\"]}\n" +
            "          ]\n" +
            "        },\n" +
            "        {\n" +
            "          \"else\": [\n" +
            "            {\"run verbose-java.out\": [\"Failure\"]}\n" +
            "          ]\n" +
            "        }\n" +
            "      ]\n" +
            "    },\n" +
            "    {\n" +
            "      \"state verbose-java.in variable\": [\"My New Script Works\"]\n" +
            "    },\n" +
            "    {\n" +
            "      \"run verbose-java.out\": [\"VARIABLE\"]\n" +
            "    },\n" +
            "  ],\n" +
            "}\n";
        ArrayList<Library> libs = new ArrayList<>();
        ArrayList<Library.Runnable> b = new ArrayList<>();
        b.add(new Library.Runnable() {
            @Override
            public String run(ArrayList<String> vars) throws Script.ScriptException {
                System.out.println(vars.toString());
                return null;
            }

            @Override
            public String getName() {
                return "out";
            }
        });
        b.add(new Library.Runnable() {
            @Override
            public String run(ArrayList<String> vars) throws Script.ScriptException {
                // Reads only the first datum; an empty list throws IndexOutOfBoundsException.
                return vars.get(0).toLowerCase();
            }

            @Override
            public String getName() {
                return "in";
            }
        });
        Library a = new Library("verbose-java", b);
        libs.add(a);
        Script script = new Script(s, libs);
        try {
            // Script errors are printed, not rethrown.
            script.run("one");
        } catch (Script.ScriptException e) {
            e.printStackTrace();
        }
    }
}

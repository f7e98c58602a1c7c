/*
 * A command line (program and arguments) to run with ProcessExecutor.
 */
package com.vmware.loginsight.commons.executor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds a program and its arguments in a growable list: fromList copies the varargs, add appends,
 * ProcessExecutor reads the same list through getArgs, and toString joins it with spaces.
 */
public class MaskedCommand {
    private final List<String> args;

    private MaskedCommand(List<String> args) {
        this.args = args;
    }

    public static MaskedCommand fromList(String... args) {
        return new MaskedCommand(new ArrayList<>(Arrays.asList(args)));
    }

    /**
     * Appends one argument.
     */
    public void add(String arg) {
        args.add(arg);
    }

    List<String> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return String.join(" ", args);
    }
}

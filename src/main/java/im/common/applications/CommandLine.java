/*
 * Splits command-line tokens into case-insensitive flags with optional values, plus a list of
 * leftover positional values. CommandLine.from feeds each token to a builder that remembers the
 * last open flag. The builder pairs that flag with the next non-dash token, or with an empty
 * string, and sends unclaimed tokens to the extra list. finish then turns the result into an
 * immutable-looking CommandLine.
 */
package im.common.applications;

import im.common.Ensure;
import im.common.StringEx;
import im.common.json.Json;
import im.common.testing.TestBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.junit.Test;

public class CommandLine{
    static private class CommandLineArgumentsBuilder{
        private final Map<String,String> _arguments=new HashMap<String,String>();
        @Nullable
        private String _currentArgument;
        private final List<String> _extra=new ArrayList<String>();

        /**
         * A token starting with '-' opens a new flag and closes the previous one with an empty
         * value. A token after an open flag becomes that flag's value, and any other token is
         * positional. For "-a -b hello forever", a gets "", b gets hello and forever is extra.
         */
        public void add(final String next){
            if (next.startsWith("-"))
            {
                finishCurrentArgument("");
                _currentArgument=next.substring(1);
            }
            else if (_currentArgument!=null)
            {
                finishCurrentArgument(next);
            }
            else
            {
                _extra.add(next);
            }
        }

        /**
         * Flushes a trailing flag, such as the -x in "-v 1 -x", which would otherwise be lost.
         */
        public CommandLine finish(){
            finishCurrentArgument("");
            return new CommandLine(
                Ensure.notNull(_arguments),
                Ensure.notNull(_extra)
            );
        }

        private void finishCurrentArgument(final String value){
            final String argument=_currentArgument;
            if (argument==null){
                return;
            }
            // Keys are stored in lowercase, and a repeated flag overwrites its earlier value.
            _arguments.put(argument.toLowerCase(),value);
            _currentArgument=null;
        }
    }

    static public class Tests extends TestBase{

        @Test public void testcreateFromString(){
            final CommandLine cl=CommandLine.from("-a 10 -b 20");
            System.out.println(cl.toString());
            assertEquals("10",cl.valueOf("a"));
            assertEquals("20",cl.valueOf("b"));
        }

        @Test public void testflagsAndValues(){
            final String[] args=new String[]{
                "-a","-b","hello","-c","goodbye","forever","and ever"
            };
            final CommandLine cl=CommandLine.from(args);
            this.assertTrue("check for a",cl.hasFlag("a"));
            this.assertTrue("check for b",cl.hasFlag("b"));
            this.assertTrue("check for c",cl.hasFlag("c"));
            this.assertFalse("check for d",cl.hasFlag("d"));
            this.assertTrue("check for C",cl.hasFlag("C"));
            assertEquals("hello",cl.valueOf("b"));
            assertEquals("goodbye",cl.valueOf("c"));
            assertEquals(2,cl.extraValues().length);
            assertEquals("forever",cl.extraValues()[0]);
            assertEquals("and ever",cl.extraValues()[1]);
            System.out.println(cl.toString());
        }

        @Test public void testJustValues(){
            final String[] args=new String[]{
                    "hello","world","this","is","a","test"
            };
            final CommandLine cl=CommandLine.from(args);
            assertEquals(6,cl.extraValues().length);
        }

        /**
         * Only checks that an empty argument array builds without throwing.
         */
        @Test public void testnoValues(){
            final String[] args=new String[]{
            };
            CommandLine.from(args);
        }
    }

    static public CommandLine from(String commandLine){
        return CommandLine.from(StringEx.parseCommandLine(commandLine));
    }

    static public CommandLine from(String[] args){
        final CommandLineArgumentsBuilder builder=new CommandLineArgumentsBuilder();
        for(final String arg:args){
            builder.add(Ensure.notNull(arg));
        }
        return builder.finish();
    }

    private final Map<String,String> _arguments;
    private final String[] _extra;

    /**
     * The extra list is copied into an array, while the argument map is kept as passed in.
     */
    public CommandLine(final Map<String,String> arguments,final List<String> extra){
        _arguments=arguments;
        _extra=new String[extra.size()];
        extra.toArray(_extra);
    }

    public String[] extraValues(){
        return Ensure.notNull(_extra);
    }

    public boolean hasFlag(final String flag){
        return _arguments.containsKey(flag.toLowerCase());
    }

    @Override
    public String toString(){
        return Json.encode(this);
    }

    /**
     * Returns null for an absent flag and an empty string for a flag given without a value, so use
     * hasFlag to tell the two apart.
     */
    @Nullable
    public String valueOf(final String flag){
        return _arguments.get(flag.toLowerCase());
    }
}

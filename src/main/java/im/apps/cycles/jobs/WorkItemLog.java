/*
 * Writes a work item's progress as HTML fragments to a PrintStream, one element per line, each
 * stamped with the current time in milliseconds. Step headings nest by depth: beginStep pushes a
 * step name and emits h1, h2 and so on according to the stack size, and endStep pops it and logs a
 * process line with the result. Every public writer takes the same lock, so lines from step jobs
 * and shell output listeners do not interleave within a line. beginStep and endStep also report to
 * the global Log.
 */
package im.apps.cycles.jobs;

import im.common.DoNothing;
import im.common.Ensure;
import im.common.Result;
import im.common.io.Filename;
import im.common.logs.Log;
import im.common.testing.TestBase;
import im.common.time.Clock;

import java.io.PrintStream;
import java.util.Stack;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.Test;

public class WorkItemLog
    {
    public static class Testing
        {
        public static WorkItemLog
        create()
            {
            DoNothing.with(new Testing());
            return new WorkItemLog(Ensure.notNull(System.out));
            }
        }


    public static WorkItemLog
    create(Filename file)
        {
        // The stream comes from file.output(), and close() closes it.
        return new WorkItemLog(file.output());
        }

    public static WorkItemLog
    create(PrintStream out)
        {
        return new WorkItemLog(out);
        }


    private final Object _lockObject = new Object();
    private final PrintStream _out;
    /**
     * Names of the open steps; its size sets the heading level.
     */
    private final Stack<String> _steps = new Stack<>();


    private WorkItemLog(PrintStream out) { _out = out; }


    public void
    addResult(boolean success)
        {
        synchronized (_lockObject)
            {
            log("div", success ? "buildresult success" : "buildresult failure", success ? "Success" : "Failure");
            }
        }

    public void
    close()
        {
        synchronized (_lockObject)
            {
            _out.close();
            }
        }

    public void
    beginStep(String step)
        {
        synchronized (_lockObject)
            {
            Log.info("Begin step " + step);
            _steps.push(step);
            // The first open step gives h1, and a step begun inside it gives h2.
            String tag = "h" + _steps.size();
            log(tag, null, step);
            }
        }

    public Result
    endStep(Result result)
        {
        synchronized (_lockObject)
            {
            // An endStep with no open step logs "unknown" instead of popping an empty stack.
            String step = _steps.isEmpty() ? "unknown" : _steps.pop();
            String message = "End of step " + step + " - " + result;
            Log.info(message);
            process(message);
            }
        // Returns the given result, so a caller can log it and pass it on in one expression.
        return result;
        }

    /**
     * Not synchronized itself; every caller already holds _lockObject.
     */
    private void
    log(String tag, @Nullable String cssClass, String content)
        {
        String classAttribute = cssClass == null ? "" : (" class=\"" + cssClass + "\"");
        // Only the content is escaped, and tag and cssClass go in as given, e.g. log("pre",
        // "stdout", "a<b") prints <pre class="stdout" time="...">a&lt;b</pre>.
        _out.println("<" + tag + classAttribute + " time=\"" + Clock.now().timeInMillis() + "\">" + StringEscapeUtils.escapeHtml4(content) + "</" + tag + ">");
        }

    public void
    process(String message)
        {
        synchronized (_lockObject)
            {
            log("pre", "process", message);
            }
        }

    public void
    stderr(String message)
        {
        synchronized (_lockObject)
            {
            log("pre", "stderr", message);
            }
        }

    public void
    stdout(String message)
        {
        synchronized (_lockObject)
            {
            log("pre", "stdout", message);
            }
        }

    public static class Tests extends TestBase
        {
        @Test
        public void
        testCoverTesting()
            {
            assertNotNull("Testing", Testing.create());
            }
        }
    }

/*
 * Parses command-line arguments into an application's annotated option fields, sets the support
 * address and logging, runs execute and turns each outcome into a process exit status. Every
 * static start overload ends in start(Application, Console, String[]), which calls realStart.
 * realStart ends by calling Habitat.exit on every path. Any throwable other than Habitat.FakeExit
 * is passed to Errors.handle and then exits with status 4. Subclasses supply execute and may
 * override initializeLog.
 */
package im.common.applications;

import im.common.Ensure;
import im.common.Errors;
import im.common.Habitat;
import im.common.ProgramError;
import im.common.Result;
import im.common.StringEx;
import im.common.communication.Support;
import im.common.logs.Log;

import javax.annotation.Nullable;

public abstract class Application{
    /**
     * Exit statuses are 0 on success, 1 when option parsing fails with no arguments, 2 when it
     * fails with some arguments, 3 when execute returns a failed result, and 4 for an unhandled
     * throwable.
     */
    static private final int exitStatusFailed=3;
    static private final int exitStatusInvalidArguments=2;
    static private final int exitStatusNoArguments=1;
    static private final int exitStatusUnhandled=4;

    @Optional(
        flag="support",
        description="who to notify on error",
        defaultValue="support@helpdesk.example"
    )
    @Nullable
    public String configSupportEmail;

    static public void start(Application application,Console cons,String[] args){
        try {
            application.realStart(cons,args);
        } catch (Habitat.FakeExit exit) {
            // Rethrown as is, so a caller that trapped exits sees the fake exit instead of having
            // it reported as an unhandled error.
            throw exit;
        } catch (Throwable error){
            Errors.handle(error);
            Habitat.exit(exitStatusUnhandled);
        }
    }

    static public void start(Application application,String commandLine){
        Application.start(
            application,
            Console.real(),
            StringEx.parseCommandLine(commandLine)
        );
    }

    static public void start(Application application,String[] args){
        Application.start(
            application,
            Console.real(),
            args
        );
    }


    /**
     * Class.newInstance needs an accessible no-argument constructor, and any exception from this
     * block comes back wrapped in a ProgramError.
     */
    static public void start(Class<? extends Application> klass,Console console,String[] args){
        try {
            Application app=Ensure.notNull(klass.newInstance());
            Application.start(app,console,args);
        } catch (Exception e) {
            throw ProgramError.insteadOf(e);
        }
    }

    static public void start(Class<? extends Application> klass,String[] args){
        Application.start(klass,Console.real(),args);
    }

    /**
     * Because -help always records an error, this run prints the usage text and then leaves
     * through the trapped exit, which is caught and printed here.
     */
    static public void testHelpFor(Application app){
        Habitat.trapExit();
        try {
            Application.start(app,"-help");
        } catch (Habitat.FakeExit exit) {
            System.out.println("exited with exit code " + exit);
        }
    }

    abstract public Result execute();

    /**
     * Called before the startup line is logged, so an override can configure logging first.
     */
    protected void initializeLog(){
        // to be overriden
    }

    private void realStart(Console cons,String[] args){
        final OptionApplier.Usage errors=OptionApplier.apply(args,this);
        if (errors!=null){
            errors.showOn(cons);
            // A bare run with no arguments exits 1, while bad options or -help exit 2.
            Habitat.exit((args.length==0) ? exitStatusNoArguments : exitStatusInvalidArguments);
        }
        Support.setEmailAddress(Ensure.notNull(this.configSupportEmail));
        setupLogging();
        Result result=execute();
        if (result.failed()){
            cons.show(result);
            Habitat.exit(exitStatusFailed);
        }
        Habitat.exit(0);
    }

    private void setupLogging(){
        initializeLog();
        Log.info("application: " + Habitat.applicationName() + ", user: " + Habitat.userName() +
                ", pid: " + Habitat.processId() + ", os: " + Habitat.operatingSystem());
        Habitat.logEnvironment();
    }

}

/*
 * Brings the shadow branch named in the local git config up to date with master, working on the
 * repository in the current directory. It reads the shadow name, then checks out and pulls master,
 * checks out and pulls the shadow, and finally merges master into the shadow. Each step returns
 * its failed result at once, so a later step runs only after every earlier one succeeded. Progress
 * is printed to standard output, and the nested test runs the tool with "-help".
 */
package im.apps.cycles.tools;

import im.common.Habitat;
import im.common.Result;
import im.common.ValueResult;
import im.common.applications.Application;
import im.common.git.Git;
import im.common.io.Filename;
import im.common.testing.TestBase;

import org.junit.Test;

public class CatchUp extends Tool {

  public static class Tests extends TestBase {
    
    @Test
    public void testGetHelp() {
      Tool newTool = new CatchUp();
      
      // Exits are trapped so that the exit expected after printing help surfaces as the
      // Habitat.FakeExit caught below instead of ending the test run.
      Habitat.trapExit();
      try {
        Application.start(newTool, "-help");

      } catch(Habitat.FakeExit e) {
        System.out.println("yah");
      }
    }
    
  }

  @Override
  public String command() {
    return "catchup";
  }

  @Override
  public Result execute() {
    Filename root = Filename.from(".").toAbsolute();

    System.out.println("Opening git repository in " + root.value());

    Git git = Git.open(root);

    // Null means the key is unset, and the tool then fails with a hint showing how to set it.
    final String shadow = git.getConfigNullable("cycles.shadow.default");

    if(shadow == null)
      return Result.failure("No default shadow (Run git config --local cycles.shadow.default {branch})");

    System.out.println("The default shadow is " + shadow);

    System.out.println("Switching to master");

    ValueResult<Git.BranchRef> checkoutMasterResult = git.checkoutBranch("master", false);

    if(checkoutMasterResult.failed())
      return checkoutMasterResult;

    System.out.println("Pulling master");

    ValueResult<Git.BranchRef> pullMasterResult = git.pull("master");

    if(pullMasterResult.failed())
      return pullMasterResult;

    System.out.println("master is up to " + pullMasterResult.value().ref);

    System.out.println("Switching to " + shadow);

    ValueResult<Git.BranchRef> checkoutShadowResult = git.checkoutBranch(shadow, false);

    if(checkoutShadowResult.failed())
      return checkoutShadowResult;

    System.out.println("Pulling " + shadow);

    ValueResult<Git.BranchRef> pullShadowResult = git.pull(shadow);

    if(pullShadowResult.failed())
      return pullShadowResult;

    System.out.println(shadow + " is up to " + pullShadowResult.value().ref);
    System.out.println("Merge from master to " + shadow);

    // Merges master into the shadow branch; the value is printed below as the merge target.
    ValueResult<String> mergeResult = git.merge("master", shadow);

    if(mergeResult.failed())
      return mergeResult;

    System.out.println("Merged to " + mergeResult.value());
    System.out.println("Success");

    return Result.success();
  }

}

/*
 * Base for command-line tools: each subclass names its command, and a static map keys one instance
 * of each registered tool by that name.
 */
package im.apps.cycles.tools;

import im.common.applications.Application;
import im.common.logs.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class Tool extends Application {

  public abstract String command();

  public static Map<String, Tool> tools = populateTools();

  private static final Map<String, Tool> populateTools() {
    Map<String, Tool> tools = new HashMap<String, Tool>();

    put(tools, new CatchUp());

    return tools;
  }

  private static void put(Map<String, Tool> map, Tool tool) {
    // A second tool with the same command would replace the first in the map.
    map.put(tool.command(), tool);
  }

  @Override
  protected void initializeLog() {
    Log.toTempDirectory();
  }

}

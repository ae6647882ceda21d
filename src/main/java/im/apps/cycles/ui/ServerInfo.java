package im.apps.cycles.ui;

/**
 * What the web page says about this instance of Cycles.
 */
public class ServerInfo {

  /**
   * Holds only the name that UpdateServer sends as "name" with each update.
   */
  public static ServerInfo create(String name) { return new ServerInfo(name); }

  private final String _name;

  private ServerInfo(String name) {
    _name = name;
  }

  public String name() { return _name; }

}

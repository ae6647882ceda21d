/*
 * Serves a file named in the url from one folder, reading it at each request so a growing log
 * shows what it holds now. The whole file is sent, or with the from parameter only the bytes after
 * that offset. This lets a page fetch just what was added since its last read.
 */
package im.apps.cycles.ui;

import im.common.ProgramError;
import im.common.io.Filename;
import im.common.rest.RestConnection;
import im.common.rest.RestHandler;
import im.common.rest.RestResult;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.annotation.Nullable;

/**
 * Serves the files of a directory as html, read at request time so that a growing log shows its latest content.
 * With ?from=offset, only the bytes after that offset.
 */
public class FileTailer implements RestHandler {

  public static RestHandler expose(Filename directory) { return new FileTailer(directory); }

  private final Filename _directory;

  private FileTailer(Filename directory) {
    _directory = directory;
  }

  @Override public RestResult handle(RestConnection connection) {
    String name = connection.url().filename();
    File file = _directory.slash(name).asFile();

    // The file must exist as a regular file directly in the served folder, so a name that leads
    // into a subfolder or out of it gets the same 404 as a missing file.
    if(name.isEmpty() || !file.isFile() || !_directory.asFile().equals(file.getParentFile()))
      return connection.send(404, "text/plain; charset=utf-8", "No such file: " + name);

    return connection.send(200, "text/html; charset=utf-8", read(file, connection.url().parameter("from")));
  }

  private static byte[] read(File file, @Nullable String from) {
    try(RandomAccessFile in = new RandomAccessFile(file, "r")) {
      long length = in.length();
      // An offset past the end is cut down to the length, so from=5000 on a 4096-byte file sends
      // nothing; a from that is not a number throws NumberFormatException.
      long start = from == null ? 0 : Math.min(Long.parseLong(from), length);
      // Holds exactly the bytes from the start offset to the end, read in one go.
      byte[] bytes = new byte[(int)(length - start)];

      in.seek(start);
      in.readFully(bytes);
      return bytes;
    } catch(IOException ex) {
      throw ProgramError.insteadOf(ex);
    }
  }

}

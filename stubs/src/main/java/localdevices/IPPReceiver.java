/* Stand-in for devices that can't be had here (printers and fax machines): a plain IPP/1.1
 * receiver over HTTP that keeps each document it is sent, with its attributes, in a folder. */
package localdevices;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers Print-Job (the document goes to FOLDER/QUEUE/job-N.data and its attributes to
 * job-N.txt, one "name=value" a line), CUPS-Get-Printers (one printer per queue) and
 * Get-Printer-Attributes. A queue is the last part of the request path (/printers/fax is the
 * queue "fax"). Start: java localdevices.IPPReceiver PORT FOLDER [QUEUE ...]; it listens on
 * 127.0.0.1 only.
 */
public class IPPReceiver implements HttpHandler
{
  private final File mFolder;
  private final String[] mQueues;
  private final AtomicInteger mJobs = new AtomicInteger();
  private HttpServer mServer;

  public IPPReceiver(File folder, String[] queues)
  {
    mFolder = folder;
    mQueues = queues;
  }

  public static void main(String[] args) throws IOException
  {
    String[] queues = args.length > 2 ? new String[args.length - 2] : new String[] {"printer", "fax"};
    System.arraycopy(args, 2, queues, 0, args.length > 2 ? args.length - 2 : 0);
    new IPPReceiver(new File(args[1]), queues).start(Integer.parseInt(args[0]));
  }

  public int start(int port) throws IOException
  {
    mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    mServer.createContext("/", this);
    mServer.start();
    return mServer.getAddress().getPort();
  }

  public void stop()
  {
    mServer.stop(0);
  }

  public void handle(HttpExchange ex) throws IOException
  {
    try
    {
      DataInputStream in = new DataInputStream(ex.getRequestBody());
      int version = in.readShort();
      int op = in.readShort();
      int id = in.readInt();
      StringBuffer attrs = new StringBuffer();
      for (int tag; (tag = in.readUnsignedByte()) != 0x03; )
      {
        if (tag < 0x10) continue;
        byte[] n = new byte[in.readUnsignedShort()];
        in.readFully(n);
        byte[] v = new byte[in.readUnsignedShort()];
        in.readFully(v);
        String value = (tag == 0x21 || tag == 0x23) && v.length == 4
          ? String.valueOf(new DataInputStream(new java.io.ByteArrayInputStream(v)).readInt())
          : tag == 0x33 && v.length == 8 ? range(v) : new String(v, "UTF-8");
        attrs.append(n.length == 0 ? "+" : new String(n, "UTF-8")).append('=').append(value).append('\n');
      }
      String path = ex.getRequestURI().getPath();
      String queue = path.substring(path.lastIndexOf('/') + 1);
      String host = "ipp://127.0.0.1:" + mServer.getAddress().getPort() + "/printers/";
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(body);
      out.writeShort(version);
      if (op == 0x0002)
      {
        int job = mJobs.incrementAndGet();
        File dir = new File(mFolder, queue.length() == 0 ? "default" : queue);
        dir.mkdirs();
        copy(in, new FileOutputStream(new File(dir, "job-" + job + ".data")));
        Writer w = new java.io.OutputStreamWriter(new FileOutputStream(new File(dir, "job-" + job + ".txt")), "UTF-8");
        w.write(attrs.toString());
        w.close();
        head(out, 0, id);
        out.writeByte(0x02);
        attr(out, 0x21, "job-id", Integer.valueOf(job));
        attr(out, 0x45, "job-uri", host + queue + "/" + job);
        // The job is reported as completed (IPP job-state 9) as soon as its file is written,
        // whereas a real printer reports the state the job has actually reached.
        attr(out, 0x23, "job-state", Integer.valueOf(9));
      }
      else if (op == 0x4002 || op == 0x000B)
      {
        head(out, 0, id);
        for (int i = 0; i < mQueues.length; i++)
        {
          // A requested-attributes list in the request is ignored, so every printer always gets
          // this same fixed set, while a real printer returns only the attributes asked for.
          if (op == 0x000B && !mQueues[i].equals(queue)) continue;
          out.writeByte(0x04);
          attr(out, 0x42, "printer-name", mQueues[i]);
          attr(out, 0x45, "printer-uri-supported", host + mQueues[i]);
          attr(out, 0x41, "printer-make-and-model", "Folder receiver");
          attr(out, 0x41, "printer-location", new File(mFolder, mQueues[i]).getAbsolutePath());
          attr(out, 0x41, "printer-info", mQueues[i]);
          attr(out, 0x23, "printer-state", Integer.valueOf(3));
        }
      }
      else
      {
        // Any other operation, such as Get-Jobs or Cancel-Job, which an IPP/1.1 printer must
        // support, is answered with server-error-operation-not-supported (0x0501).
        head(out, 0x0501, id);
      }
      out.writeByte(0x03);
      ex.getResponseHeaders().set("Content-Type", "application/ipp");
      ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.size());
      body.writeTo(ex.getResponseBody());
    }
    catch (IOException e)
    {
      ex.sendResponseHeaders(HttpURLConnection.HTTP_BAD_REQUEST, -1);
    }
    finally
    {
      ex.close();
    }
  }

  private static String range(byte[] v) throws IOException
  {
    DataInputStream d = new DataInputStream(new java.io.ByteArrayInputStream(v));
    return d.readInt() + "-" + d.readInt();
  }

  private static void head(DataOutputStream out, int status, int id) throws IOException
  {
    out.writeShort(status);
    out.writeInt(id);
    out.writeByte(0x01);
    attr(out, 0x47, "attributes-charset", "utf-8");
    attr(out, 0x48, "attributes-natural-language", "en");
  }

  private static void attr(DataOutputStream out, int tag, String name, Object value) throws IOException
  {
    out.writeByte(tag);
    out.writeShort(name.length());
    out.write(name.getBytes("UTF-8"));
    if (value instanceof Integer)
    {
      out.writeShort(4);
      out.writeInt(((Integer)value).intValue());
    }
    else
    {
      byte[] b = value.toString().getBytes("UTF-8");
      out.writeShort(b.length);
      out.write(b);
    }
  }

  private static void copy(InputStream in, OutputStream out) throws IOException
  {
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    out.close();
  }
}

/*
 * Embeds a packaged JavaScript into a PDF as a document-level script and writes the result to a
 * new file. The script is stored as Base64 text of deflated bytes. Embedding decodes and inflates
 * it, appends a line that constructs a WSAdapter with the given host and port, and passes it to a
 * JavascriptEditor built over a PDFParser of the input. The reverse path,
 * printEncryptedJavascript, deflates and Base64-encodes a script file and prints it as Java source
 * for that constant, and main picks between the two paths by its first argument.
 */
package oracle.apps.xdo.service.pdf;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.StringTokenizer;

import oracle.apps.xdo.common.pdf.PDFString;
import oracle.apps.xdo.common.pdf.filter.DeflateFilter;
import oracle.apps.xdo.common.pdf.filter.InflateFilter;
import oracle.apps.xdo.common.pdf.util.PDFUtil;
import oracle.apps.xdo.service.util.Base64;
import oracle.apps.xdo.template.pdf.PDFParser;
import oracle.apps.xdo.template.pdf.js.JavascriptEditor;

public class PDFServiceTemplate
{
  /**
   * The value has the format printEncryptedJavascript prints: Base64 text of deflated bytes.
   * Reading it back therefore needs Base64 decoding first and inflating second, the order
   * embedServiceTemplateAPI uses.
   */
  public static final String SERVICE_TEMPLATE_API_ENCODED =
    "eJztWm1vGzcS/m7A/4HdAyoJdiTny13PshwYcdwWyBustAmQGga9S1nbrHa35G5ko/V/vxm+LMldrqS08R3ucP3Q2OTMM+S8c9b7e4s6j6u0yMn7+VlCy4rxYZkszov4kAjGPzP+mq6Y+fltwavR/t7v+3uEVMtUjNUymTm009Ym8jQE+IslqHn2lrNFegf70bKqyuPJJCIHHvQBiY5baxIR1if4axqz64qtyoxWbBJ52PN6obHnivB7oFnT+/GvovzbxflF1D7qT5cvgbp1tIMWns8EqO+0dNHDHpnjCfd8Ca3ovKh5zAQw5WxNzjin98ORJVF2gF31A2w0W2n+ufjE9LWAAox37a1Nw6Tv02p5zhYhDnMNy3nLqjd1VdaVJm9+b5HAypm4pOsPr166lM5yAPOi4B/e0mrZxjbrHss8zW8z1scY2p0S0gDESxZ/go1LJsoiF0Zf7WUrkbPbVEAknDc2AjJlXWTs294CYNXTtw0AD2jkyYQY06KJYioDdMWqZZEITaBsJ0AeI9oRx2RA+a0YkFQQmpOCJ4yzhFD0K1IsSEk5xCfIBQw37H0/GK5Fkr3UQg9JCcGmUoCSr36WUMKkgs+U4zn4qpDwcEtalmNnZUrgxDT+rU45I9SjLW5+ZXGlNNesjpOaq0vPyNOjo2l7+wYUmDehYtc/06xG8z7t7FTsDt04el7kFYWb57dGa8cE04t7aYzZ8Xgc6YBLF2ToQsU0j1mWsWSEu1IBBO/3Q7EmVUHU9jNcfnAiNqOiej8/f9kImXkytSzU5IoJwfJbph0mOnl2t8oIpCcBdLPB0/HRgLA8LhK4xGzw07uLJ98Nnp3+kpvzevwHCHCXFPqyBKByMRvoZCt/Gxecxhkbx8VqUtyVJqsONGQAkJATTbSJBqiUy5DqvmSzwZrdGGjSw5SDc80GaA/rbGiNXgb0TsVg/HQjOWpckbftPSCTTSqUt1FO75ChteSirnu4tig4GTaLEKY2VhpnCcIbAUQ6sb6UZP3YwF35R208LHzeSefAIUtOtpryZGIdqHV7cCCTPi9SliWm/qmKhalbLg8jwLq+fDF/++b1/MX18zfnLyIVvW2AJoSjNU0xTKN2PWyBvnoxn599D3ANp3t+t2ZqdlHfrFKsE6uhssbvJIbkfdxqBA7VJiHxXDKcCUgUH7BrIGrnAf8ZBQSshW6ktDLsBWKaZTc0/vRjDrtwXCBQWJguBavM+jCS5A1Qp4INR9EhJkYlXjqBl9C79E6m/os2Mymxx3LfOKZzff5r1AiFFEr4fz+amm2EhXRGeaPNoO6V+6lz1TlEimCJSrg7+5qDAMp4BW5Hb/EwQIqVfSxBhw74IVnQTLDRdNNV/mGvgsicVTXPsaWxwHDF7F62OUMr+BAa4kkhm6Bos4Tvjpxt7FZM62bBTG8LrYoyMRJdY8/aXN0HAGXVK5ZXnes7Ena6/j9bh0vYgtaZbUT9TlkRojtaPZEZUNVZRv74Q1aeYuFsjnA3qnOATXOWKBdtnFTW8deFVrrKxM+ccCeEwQVUR9BGHmeQdFDAN9sEvIL7pB64Lhto7xTueDSFf05IBxuWDw5GhqWBdB3lRca0GRzuFF4gw9R4vM8gq9TM5x7LwnGN1djzdJ/zZ22xEKvksryWvWvTj/YcVw3az57UB/zfrmbAU+9gBPVoaFmhRy0St1cnfRpxuFrq+LOaeNgUOKZP9ndZngyN4VknGc5jnpbVyLQSSq+PkrTbTbQ69aksYl3jvEtXDFIZoQtEenoEvXpc5InwDLVqEi509TXUsbyoSKz6e9PcdxCObf+C/xmMAzskkE8v4EEzqLdBaxxh+qQt/Dil6PCb0cU2DHxsqgGCA+ENFXZA6EhH1A2s+DxpHp5akSxxUDpvmAbMwKF70IzxaqiBbdLZuS4rchsmYWd2EkHLf0LB0V07gEeim1Memk7K6aWYiGnJoHRhnZ1XvNVGPS/Ke3Q/o4FQEleMnQTuBBh9vqRcVV+kjOG3s0qla0Uk1mkVL8lQErajJaaQCaOT6NjmWHMytOm3WTWNnPR9wxn9NPWZT3uZb7czf9vLTFflVu5fol723+piu/RBv/SyEBvYdeINc0tF97BaZyGmTdCc08Z/wuMZcgNHTgi4FWeromKElzHyElmlUulwNE8IratiBfGFkXFPJBo2fKlGAyfTb8SNYxwzzhu2ppT/QzOb1s0ebWzT0qgeZvsj0//i4U1f5mqPqTflMEv2Y74ozCPKYf6YXjX5LDytQOInQlITOwfygWVz5054TJ1AY7dIsTNUzT7POg1g5whAFBQI61KeHbl0e9A+wWCg7YJP29XY3bX1pyUDoPf3Rt362zMIcnTbvkfPBElR+FM87e1KT71fQIJxuXW89v8x1FcbQ+38Zek/NKmCnKsKp6pncc05vljV6IJAr7O0XypkJiBPTlXBIysQD8Zo1b3m21Ez5tKFufvEmu50BioIp2scZIQkOd+1ggK5+eRlJJnqfVfidAJqDYJjWcBqb46BVtO3BPEU+m+oVUpysSCi4lj+gmW/8+lseCcnHU6hd4cjoSlSe4pzSBTE1AdAtuAI5q8OYGw1Dg1fmpfplw9eLHB36GLfKpE0jIIhqVDdRVdAk2e/eFjTpP8vHNQ4R5SB4J/NjFzkxGPrOMJQ+/M7TwYEtoRP5VfrpdKWK1EijqbN48y6BdT38MjC1OhtRpSyttgwMLNxTnB05SvTjltCo41+RvfDivZFS2zSGNk9sikR6tztEFdB3Y3m0PfsrxrTjx+yjeYQdPqIQewZyMbQ0Shk/sdwvS/1uICjmTpxqf8sQDmKboUx19D8XrsYZ9hRJc6n/LHTsWL7JZHEUg7EyiKFDANuib6GL0oCYMk95Av4cc1uSpz8rJdpvFTjnhS8tVv0+v7cwelJ1R8FeAdxXbXzOmg3JcEOWnXuoX1syme+uBBZrma4/jF7OqWPPa+dKw8AYadO/P9Ji8mBAXRQYBzXXNoGaAL5M2brXWzhvw+ULayIr2EIfMmE9jHVzRxZ/24r7O/9C5pg+CQ=";

  /**
   * Entry method that expects File system paths for the pdf template files.
   *
   * @param pdfInputFile  input PDF file to decorate with service template api
   * @param pdfOutputFile output PDF file
   * @param serverHost    hostname of server containing document service
   * @param serverPort    port on which document service is deployed
   */
  public static void embedServiceTemplateAPI(String pdfInputFile,
                                             String pdfOutputFile,
                                             String serverHost,
                                             String serverPort)
    throws Exception
  {
    // The stream is opened here and closed once embedding returns or throws.
    InputStream pdfStream = PDFUtil.getInputStream(pdfInputFile);
    try {
      embedServiceTemplateAPI(pdfStream, pdfOutputFile,
                              serverHost, serverPort);
    } finally {
      pdfStream.close();
    }
  }

  /**
   * Entry method that expects the following java stream objects.
   *
   * @param pdfStream     input PDF file to decorate with service template api
   * @param pdfOutputFile output PDF file
   * @param serverHost    hostname of server containing document service
   * @param serverPort    port on which document service is deployed
   */
  public static void embedServiceTemplateAPI(InputStream pdfStream,
                                             String pdfOutputFile,
                                             String serverHost,
                                             String serverPort) throws Exception
  {
    // The editor reads the PDF through this parser, so the caller's stream has to stay open until
    // generatePDF has run. The file-path overload closes it only after this method returns.
    PDFParser pdfParser = new PDFParser(pdfStream);
    JavascriptEditor jsEditor = new JavascriptEditor(pdfParser);

    byte[] data =
           getDecodedData(PDFServiceTemplate.SERVICE_TEMPLATE_API_ENCODED);
    // Inflating works only on the bytes produced by the Base64 decode above; inflating the
    // characters of the constant itself would not give back the script.
    data = getUncompressedBytes(data);
    // new String(byte[]) decodes with the JVM's default charset, so any non-ASCII characters in
    // the script depend on that default.
    String javascript = new String(data);

    StringBuffer jsBuffer = new StringBuffer(javascript);

    // The appended line runs after the packaged script. For host "localhost" and port "8080" it
    // reads: var wsAdapter = new WSAdapter(this, "localhost", "8080");
    jsBuffer.append("\nvar wsAdapter = new WSAdapter(this, \"");
    jsBuffer.append(serverHost);
    jsBuffer.append("\", \"");
    jsBuffer.append(serverPort);
    jsBuffer.append("\");\n");

    // The whole script, including the appended line, goes through PDFString.escape and is
    // registered under the name "serviceTemplate" before any output is written.
    jsEditor.putDocumentJavascript("serviceTemplate",  PDFString.escape(jsBuffer.toString()));

    // The output file is produced only here, so nothing is written if decoding, inflating or
    // registering the script throws earlier.
    jsEditor.generatePDF(pdfOutputFile);
  }

  public static   byte[] getDecodedData(String encodedData)
  {
    return Base64.decode(encodedData);
  }

  public static byte[] getUncompressedBytes(byte[] compressedBytes)
  {
    return InflateFilter.inflate(compressedBytes);
  }

  /**
   * Produces the source text for SERVICE_TEMPLATE_API_ENCODED from a script file. It reads the
   * whole file, deflates it, Base64-encodes the result, and prints the sizes before and after
   * deflating so the compression can be checked.
   */
  public static void printEncryptedJavascript(String jsFile) throws Exception
  {
    byte[] buffer = new byte[1024];
    InputStream jsReader = new FileInputStream(jsFile);
    ByteArrayOutputStream bais = new ByteArrayOutputStream();
    int bytesRead = -1;

    // Reads in chunks of up to 1024 bytes until read returns -1. Only the bytesRead bytes of each
    // chunk are copied, so a short final read adds no stale bytes from the previous chunk.
    for (bytesRead = jsReader.read(buffer) ;
         bytesRead != -1 ;
         bytesRead = jsReader.read(buffer))
    {
      bais.write(buffer, 0, bytesRead);
    }

    buffer = bais.toByteArray();
    System.out.println("uncompressed javascript buffer size is: " + buffer.length);


    buffer = DeflateFilter.deflate(buffer);

    System.out.println("compressed javascript buffer size is: " + buffer.length);

    String encodedOutput = Base64.encodeBytes(buffer);

    // The encoder output is split at its line breaks and each piece is printed as a quoted
    // literal. Every piece but the last ends with " + " and the last with ";". Three pieces a, b,
    // c therefore print as "a" +, "b" +, "c"; which can be pasted in as Java.
    StringTokenizer st = new StringTokenizer(encodedOutput, "\n");
    System.out.println("============== ENCODED OUTPUT ==============");
    System.out.println("  public static final String SERVICE_TEMPLATE_API_ENCODED = ");

    while (st.hasMoreTokens())
    {
      System.out.print("    \"");
      System.out.print(st.nextToken());
      if (st.hasMoreTokens())
        System.out.println("\" + ");
      else
        System.out.println("\";");
    }
  }

  /**
   * With "-embed" as the first argument, args[1] to args[4] are the input path, output path, host
   * and port. Any other first argument treats args[1] as the script file to encode. Too few
   * arguments raise ArrayIndexOutOfBoundsException, which the catch below reports like any other
   * failure.
   */
  public static void main (String[] args)
  {
    try {
      if( args[0].equals( "-embed" ) )
        embedServiceTemplateAPI(args[1], args[2],
                                args[3], args[4]);
      else
        printEncryptedJavascript(args[1]);
    }
    catch (Exception ex)
    {
      // Errors are printed rather than rethrown, so the process ends normally even when embedding
      // or encoding fails.
      System.out.println("Got exception: " + ex.getMessage());
      ex.printStackTrace();
    }
  }
}

/*
 * Writes a three-message JS file, turns it into XLIFF with -xliff, and edits two targets as a
 * French translator would. It saves the result as a fr_FR XLIFF beside the source, then runs -js
 * over the folder to build the French JS file. The checks are that edited targets replace the
 * English text, the untouched BYE keeps it, and the & and <b> in SAVE come back unescaped after
 * both conversions.
 */
package oracle.apps.xdo.online;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** The translation tool's round trip: a JS message file to an XLIFF file, a translated XLIFF back to JS. */
public class TranslationUtilTest {

  @Test
  public void translatedXliffBecomesAJsMessageFile() throws Exception {
    Path dir = Files.createTempDirectory("translation");
    File js = dir.resolve("messages_en_US.js").toFile();
    Files.write(js.toPath(), "xdo.messages['HELLO'] = 'Hello';\nxdo.messages['BYE'] = 'Good bye';\nxdo.messages['SAVE'] = 'Save & Close <b>';\n".getBytes("UTF-8"));
    File xliff = dir.resolve("messages_en_US.xlf").toFile();
    TranslationUtil.main(new String[] {"-xliff", js.getPath(), xliff.getPath()});

    // Matching only the start of the SAVE target leaves the rest of its escaped text as the
    // converter wrote it.
    String french = new String(Files.readAllBytes(xliff.toPath()), "UTF-8").replace("<target>Hello</target>", "<target>Bonjour</target>")
      .replace("<target>Save", "<target>Enregistrer");
    Files.write(dir.resolve("messages_fr_FR.xlf"), french.getBytes("UTF-8"));
    // The output name messages_fr_FR.js read below takes its locale from the XLIFF file name.
    TranslationUtil.main(new String[] {"-js", dir.toString(), "messages", dir.toString(), "messages"});

    String out = new String(Files.readAllBytes(dir.resolve("messages_fr_FR.js")), "UTF-8");
    assertTrue(out, out.contains("xdo.messages['HELLO'] = 'Bonjour';"));
    assertTrue(out, out.contains("xdo.messages['BYE'] = 'Good bye';"));
    assertTrue(out, out.contains("xdo.messages['SAVE'] = 'Enregistrer & Close <b>';"));
  }
}

/*
 * Tests record generation and loading into Phoenix. check matches one record's values, by column
 * position, against the values it expects. One test feeds check a record built from the global
 * settings; another runs main against a live table and reads every row back; a third expects main
 * to throw for a table that doesn't exist.
 */
import java.io.{File, PrintWriter}
import java.sql.DriverManager
import org.junit.Test
import org.junit.Assert._
import scala.io.Source

// Needs the local Phoenix server on localhost:2181 (phoenix-server/server start).
class writePhoenixTest {
  val accounts = "100,101"
  val words = "alpha beta,gamma delta,epsilon zeta eta theta"

  def conf(lines: String*): String = {
    val f = File.createTempFile("writePhoenix", ".conf")
    // The anonymous PrintWriter writes and closes in its initializer, so the file is complete
    // before its path is returned.
    new PrintWriter(f) { write(lines.mkString("\n")); close() }
    f.getPath
  }

  // Checks one record, its values in the order of cols, against what genDataline puts there.
  def check(r: Seq[Any]) {
    assertTrue(accounts.split(",").contains(r(0)))
    val description = r(7).toString.split(" ")
    // At least five words, each from the source words split on non-word characters.
    assertTrue(description.size >= 5 && description.forall(words.split("\\W+").contains))
    assertTrue(Set("2016", "2017")(r(6).toString.take(4)))
    // Columns 16, 13 and 17 must repeat columns 1, 2 and 2.
    assertEquals(Seq(r(1), r(2), r(2)), Seq(16, 13, 17).map(r))
    assertEquals(Seq("AUD", "TB", "Posted", "Sydney", "AU", "ABC", "OB Test", "TS", "AUD", "NA", "AUD", "NA"),
      Seq(3, 4, 5, 8, 9, 10, 11, 12, 14, 18, 19, 20).map(r))
  }

  @Test def genDatalineFillsEachColumn() {
    global.desc_source = words
    global.list_of_accounts = accounts
    check(writePhoenix.genDataline.productIterator.toSeq)
  }

  @Test def mainLoadsTheRecordsAskedFor() {
    val c = DriverManager.getConnection("jdbc:phoenix:localhost:2181")
    c.setAutoCommit(true)
    val ddl = Source.fromFile("src/main/resources/phoenixtestspark.sql").mkString
    // Runs only the DDL's first statement, with the table renamed.
    c.createStatement.execute(ddl.replace("PHOENIXTESTSPARK", "TESTSPARK").split(";")(0))
    c.createStatement.execute("DELETE FROM TESTSPARK")
    writePhoenix.main(Array(conf("# test", "", "numjobs=3", "records = 20", "zkurl=localhost:2181",
      "tablename=testspark", "accounts=" + accounts, "desc_source=" + words.replace(",", ", "))))
    assertEquals((accounts, words), (global.list_of_accounts, global.desc_source))
    val rs = c.createStatement.executeQuery("SELECT * FROM TESTSPARK")
    var rows = Seq[Seq[Any]]()
    while (rs.next) rows :+= (1 to 21).map(rs.getObject)
    rows.foreach(check)
    // 3 jobs of 20 records give 60 rows.
    assertEquals(60, rows.size)
    assertTrue(rows.map(_(0)).distinct.size > 1)
  }

  @Test def mainEndsWithAFailedJob() {
    val e = try { writePhoenix.main(Array(conf("numjobs=2", "records=1", "tablename=NOSUCHTABLE",
      "accounts=1", "desc_source=" + words))); null } catch { case e: Exception => e }
    assertTrue(e.getCause.getMessage.contains("NOSUCHTABLE"))
  }
}

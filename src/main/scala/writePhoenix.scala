import org.apache.spark.SparkContext
import org.apache.phoenix.spark._
import java.util.Calendar
import java.sql.Date
import scala.concurrent._
import global._
import java.util.concurrent.Executors
import scala.io._

object writePhoenix {
  def writePhoenixfunc(sc : SparkContext,  numReps : Int, 
  zkUrl : String, 
  tableName : String) {
  
  var a = 0
  println("Generating Data Records: " + numReps + " STARTED - StartTime : " + Calendar.getInstance.getTime)
  var records = Seq[Transaction]()
  
  for (a <- 0 to numReps-1){
    records = records :+ genDataline
  }
  
  println("Generating Data Records: " + numReps + " COMPLETED - CompleteTime : " + Calendar.getInstance.getTime)
  println("Writing Data Records: " + numReps + " STARTED - StartTime : " + Calendar.getInstance.getTime)
  
   var rdd = sc.parallelize(records)
   // saveToPhoenix fills columns by position, so this order must follow the field order
   // Transaction is built with in genDataline.
   val cols = Seq[String]("ACCOUNTID",
  "0.TRANSACTIONSEQUENCE",
  "0.TRANSACTIONAMOUNT",
  "0.CURRENCYCODE",
  "0.PRODUCTSYSTEM",
  "0.POSTINGSTATUS",
  "0.POSTINGDATETIME",
  "0.DESCRIPTION",
  "0.CITY",
  "0.COUNTRY",
  "0.BANKTRANSACTIONCODE",
  "0.MERCHANTNAME",
  "0.MERCHANTCATEGORYCODE",
  "0.FOREIGNCURRENCYAMOUNT",
  "0.FOREIGNCURRENCYCODE",
  "TRANSACTIONID",
  "0.POSTINGSEQ",
  "0.AMOUNTRUNNINGBALANCE",
  "0.POSITIONRUNNINGBALANCE",
  "0.CURRENCYCODERUNNINGBALANCE",
  "0.POSITION")
   
  rdd.saveToPhoenix(
    tableName,
    cols,
     zkUrl = Some(zkUrl)
)
         
  println("Writing Data Records: " + numReps + " COMPLETED - CompleteTime : " + Calendar.getInstance.getTime)
  }

  def main (args: Array[String]) {
    // Launch the Spark driver locally
    val sc = new SparkContext ("local", "phoenixWrite")
     sc.setLogLevel("ERROR")
    
    // Path of the key=value configuration file
    val confFile = args(0)
    
    // Blank lines and lines starting with "#" are dropped. Each line splits on the first "=", and
    // a line with no "=" gets "true" as its value. Keys are trimmed and lowercased. Values split on
    // commas, and a repeated key keeps its last line.
    var settings = Source.fromFile(confFile).getLines.toList.filter(_.trim.size > 0).filterNot(l => "#".contains(l(0))).map(_.split("=",2).toList).map(_ :+ "true").map(_.take(2)).map(s => (s(0).trim.toLowerCase,s(1).split(",").map(_.trim).toList)).toMap

    var numThreads = 10
    var numJobs = 10
    var numReps = 10
    var zkUrl = "localhost:2181"
    var tableName = "phoenixtestspark"
    var dataSource = "";
    
    settings.foreach { case (k,v) => 
      // The numeric and name keys use only the first comma-separated value.
      if (k == "numthreads") numThreads = v(0).toInt
      if (k == "numjobs") numJobs = v(0).toInt
      if (k == "records") numReps = v(0).toInt  
      if (k == "zkurl") zkUrl = v(0)
      if (k == "tablename") tableName = v(0)
      if (k == "desc_source") desc_source = v.mkString(",")
      if (k == "accounts") list_of_accounts = v.mkString(",")
    } 
    
    var totalRecords = numJobs * numReps
    
    println("OPENBANKING DATA GENERATOR")
    println("==========================")
    println("")
    println("Generating Total " + totalRecords + " and Loanding Data to: " + tableName)
    println("")
    
    // At most numThreads jobs write at once; the rest wait in the pool's queue.
    val pool = Executors.newFixedThreadPool(numThreads)
    val ec = ExecutionContext.fromExecutor(pool)
          
    val tasks = for (i <- 1 to numJobs) yield Future {
         writePhoenixfunc(sc,numReps,zkUrl,tableName)
    }(ec)
    
    // Wait for every job, then end with the first failure, if any.
    try tasks.map(Await.ready(_, duration.Duration.Inf)).foreach(_.value.get.get)
    finally { sc.stop(); pool.shutdown() }
    
  }
  
  def genDataline () : Transaction = {
   
  val amount = genAmount
  val transeq = genTransactionSeq
  val description = genDescription
  val account = getAccount
  val tranid = genTranid
  val transdate = genTranDate
  
  val transaction = Transaction(account, transeq, amount, "AUD", "TB", "Posted", transdate, description, "Sydney", "AU", "ABC", "OB Test", "TS", amount, "AUD", tranid, transeq, amount,"NA", "AUD", "NA" )
  transaction  
  }
  
  def genAmount (): Float = {
  var amount = 0: Float
  val r = scala.util.Random
  amount = (r.nextInt(2000) / r.nextFloat())
  amount  
  }
  
  def genTransactionSeq (): Int = {
  var transeq = 0
  val r = scala.util.Random 
  transeq = r.nextInt(20)  
  transeq
  }
  

  
  def genDescription(): String ={
  var des = ""
  var ok = false
  // Retry until the description has at least 5 words
  while(!ok){
              
  val orgStr : String = desc_source
  
  /**
   * Each character of orgStr yields the full word list, so "a b" gives the two words three times
   * each.
   */
  val words = orgStr.flatMap{ char => orgStr.split("\\W+")}
  
  val r = scala.util.Random
  val shuffled = r.shuffle(words)
  // Takes 0 to 19 words. The loop retries until there are at least 5, so desc_source needs at
  // least one word; when words holds fewer than 5, it retries until it takes them all.
  des = shuffled.take(r.nextInt(20)).mkString(" ")
  
  
  ok = des.split("\\W+").size >= math.min(5, words.size)
  }
  des
  }
  
  def getAccount () : String = {
  
  val orgAccountList: String = list_of_accounts
  /**
   * Every account is repeated equally, so the pick stays uniform.
   */
  val accounts = orgAccountList.flatMap{ char => orgAccountList.split("\\W+")}.toList
  val r = scala.util.Random 
  val shuffled = r.shuffle(accounts)
  val account = shuffled.take(1).mkString("")
  
  account
  }
 
  // The last TRANSACTIONID given out: each record gets a larger one, so none shares its key.
  var lastTranid = 0L
  
  def genTranid () : Long = {
  var tranid = 0: Long
  val r = scala.util.Random
  tranid  = (System.currentTimeMillis() + r.nextInt(10))
  tranid  = synchronized { lastTranid = math.max(lastTranid + 1, tranid); lastTranid }
  tranid  
  }
  
  def genTranDate () : Date = {
  
  val year = List("2016","2017")
  val month = List("01","02","03","04","05","06","07","08","09","10","11","12")
  /**
   * Days stop at 28 so that every month makes a valid date.
   */
  val day = List("01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28")
  
  val r = scala.util.Random 
  val trandatestr = r.shuffle(year).take(1).mkString + "-" + r.shuffle(month).take(1).mkString + "-" + r.shuffle(day).take(1).mkString
 
  Date.valueOf(trandatestr)
  
  }
  
}

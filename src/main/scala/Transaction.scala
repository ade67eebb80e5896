// One generated record; the fields follow the order of cols in writePhoenix.writePhoenixfunc.
case class Transaction(accountId: String, transactionSequence: Int, transactionAmount: Float,
  currencyCode: String, productSystem: String, postingStatus: String, postingDateTime: java.sql.Date,
  description: String, city: String, country: String, bankTransactionCode: String,
  merchantName: String, merchantCategoryCode: String, foreignCurrencyAmount: Float,
  foreignCurrencyCode: String, transactionId: Long, postingSeq: Int, amountRunningBalance: Float,
  positionRunningBalance: String, currencyCodeRunningBalance: String, position: String)

// Settings that main takes from the config file and the generators read.
object global {
  // desc_source: the words that descriptions are made of
  var desc_source = ""
  // accounts: the account numbers that records are put on
  var list_of_accounts = ""
}

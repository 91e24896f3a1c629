/*
 * Fetches the current balance and transaction history for one card from a remote web page and
 * applies them to the transactions screen. onPreExecute gives each run a fresh CardInfo and list.
 * doInBackground reads the card number and security code from activity.database and posts them to
 * the balance page. It then takes session cookies from that reply and uses them for an account
 * request and two history requests. onPostExecute writes a valid balance back to the cards table,
 * refreshes the view, broadcasts a widget update and shows the parsed transactions. The two phases
 * share results only through the cardInfo and transactions fields.
 */
package com.eldavik.starbuckscardpro;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.Html;

import com.eldavik.starbuckscardpro.data.CardInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

final class RefreshBalanceTask extends AsyncTask
{
  private TransactionsActivity activity;
  private Context context;
  
  /**
   * Filled on the background thread, read in onPostExecute and replaced in every onPreExecute.
   */
  private CardInfo cardInfo;
  
  /**
   * Holds the TransactionEntry rows built by refreshCard. It stays empty when a request fails, and
   * then an empty list is shown.
   */
  private ArrayList transactions;
  
  RefreshBalanceTask(TransactionsActivity activity, Context context)
  {
    this.activity = activity;
    this.context = context;
  }
  
  /**
   * Always returns null. An early return after a failed request leaves in cardInfo whatever was
   * parsed up to that point.
   */
  private Void refreshCard()
  {
    Cursor cursor = activity.database.query("cards", new String[] {
      "number",
      "security_code"
    }, "_id=" + Long.toString(activity.cardId), null, null, null, null);
    try
    {
      cursor.moveToFirst();
      cardInfo.number = cursor.getString(cursor.getColumnIndex("number"));
      cardInfo.securityCode = cursor.getString(cursor.getColumnIndex("security_code"));
    }
    catch (Exception e)
    {
      // A missing card row cancels the task so that onPostExecute skips its updates, and it also
      // closes the screen.
      cancel(true);
      activity.finish();
      return null;
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    HttpClient client = new DefaultHttpClient();
    ClientConnectionManager mgr = client.getConnectionManager();
    HttpParams params = client.getParams();
    
    SchemeRegistry schemeRegistry = mgr.getSchemeRegistry();
    // Adds an https scheme on port 443 with the default SSL socket factory. The client is then
    // rebuilt on a thread-safe connection manager that uses this registry and the first client's
    // parameters.
    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    
    client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
    
    HttpPost balanceRequest = new HttpPost("https://www.starbucks.com/card/manage/check-your-balance");
    balanceRequest.addHeader("X-Requested-With", "XMLHttpRequest");
    // Each request picks a random entry of UserAgents.agents. Math.random() is always below 1, so
    // the index stays inside the array.
    balanceRequest.addHeader("User-Agent", UserAgents.agents[((int)(Math.random() * UserAgents.agents.length))]);
    
    List<NameValuePair> formParams = new ArrayList<NameValuePair>();
    formParams.add(new BasicNameValuePair("Card.Number", cardInfo.number));
    formParams.add(new BasicNameValuePair("Card.PIN", cardInfo.securityCode));
    HttpResponse balanceResponse;
    String balanceBodyContent;
    try
    {
      // Sends the card number and security code as a UTF-8 form. A failure here ends the run with
      // neither a balance nor transactions.
      balanceRequest.setEntity(new UrlEncodedFormEntity(formParams, "utf-8"));
      balanceResponse = client.execute(balanceRequest);
      balanceBodyContent = EntityUtils.toString(balanceResponse.getEntity(), "utf-8");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      
      return null;
    }
    // The first dollar amount with two decimals becomes the balance, so "$12.50" gives 12.5. The
    // date pattern needs a slash-separated date, a colon-separated time and AM or PM.
    Pattern balancePattern = Pattern.compile("\\$(\\d+\\.\\d{2})");
    Pattern datePattern = Pattern.compile("\\d{1,2}/\\d{1,2}/\\d{2,4}\\s+\\d{1,2}:\\d{1,2}:\\d{1,2}\\s+(AM|PM)");
    
    Matcher balanceMatcher = balancePattern.matcher(balanceBodyContent);
    // When a pattern finds nothing, balance or lastUpdate keeps the value CardInfo started with.
    if (balanceMatcher.find()) {
      cardInfo.balance = Float.parseFloat(balanceMatcher.group(1).trim());
    }
    Matcher dateMatcher = datePattern.matcher(balanceBodyContent);
    if (dateMatcher.find()) {
      cardInfo.lastUpdate = dateMatcher.group(0).trim();
    }
    // Scans every Set-Cookie header, and a later match overwrites an earlier one. A cnp value must
    // be exactly 50 uppercase hex characters.
    Header[] cookies = balanceResponse.getHeaders("Set-Cookie");
    
    Pattern sessionPattern = Pattern.compile("ASP\\.NET_SessionId=(\\w+)");
    Pattern cnpPattern = Pattern.compile("cnp=([0-9A-F]{50})");
    
    String sessionId = null;
    
    String cnp = null;
    for (Header cookie : cookies)
    {
      Matcher sessionMatcher = sessionPattern.matcher(cookie.getValue());
      if (sessionMatcher.find()) {
        sessionId = sessionMatcher.group(1);
      }
      Matcher cnpMatcher = cnpPattern.matcher(cookie.getValue());
      if (cnpMatcher.find()) {
        cnp = cnpMatcher.group(1);
      }
    }
    HttpGet cardRequest = new HttpGet("https://www.starbucks.com/account/card");
    cardRequest.addHeader("X-Requested-With", "XMLHttpRequest");
    cardRequest.addHeader("User-Agent", UserAgents.agents[((int)(Math.random() * UserAgents.agents.length))]);
    // A cookie that was not found is written into this header as the text null.
    cardRequest.addHeader("Cookie", String.format("ASP.NET_SessionId=%s; cnp=%s;", sessionId, cnp));
    
    try
    {
      // The response is ignored and a failure is only logged, so the history requests still run.
      client.execute(cardRequest);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
    HttpGet historyRequest = new HttpGet("https://www.starbucks.com/account/card/history/1/date");
    historyRequest.addHeader("X-Requested-With", "XMLHttpRequest");
    historyRequest.addHeader("User-Agent", UserAgents.agents[((int)(Math.random() * UserAgents.agents.length))]);
    historyRequest.addHeader("Cookie", String.format("ASP.NET_SessionId=%s; cnp=%s;", sessionId, cnp));
    try
    {
      // Uses a new default client, so only the Cookie header carries the session. A failure here
      // stops the run before any transactions are parsed.
      HttpClient historyClient = new DefaultHttpClient();
      historyClient.execute(historyRequest, new BasicResponseHandler());
    }
    catch (Exception e) {
      e.printStackTrace();
      
      return null;
    }
    // Requests the same page again; only this second response body is parsed.
    historyRequest = new HttpGet("https://www.starbucks.com/account/card/history/1/date");
    historyRequest.addHeader("X-Requested-With", "XMLHttpRequest");
    historyRequest.addHeader("User-Agent", UserAgents.agents[((int)(Math.random() * UserAgents.agents.length))]);
    historyRequest.addHeader("Cookie", String.format("ASP.NET_SessionId=%s; cnp=%s;", sessionId, cnp));
    String historyBodyContent;
    try
    {
      HttpClient historyClient = new DefaultHttpClient();
      historyBodyContent = historyClient.execute(historyRequest, new BasicResponseHandler());
    }
    catch (Exception e) {
      e.printStackTrace();
      
      return null;
    }
    List<String> transactionDates = new ArrayList<String>();
    List<String> transactionAmounts = new ArrayList<String>();
    
    List<String> transactionTypes = new ArrayList<String>();
    
    // Each pattern captures the text of one table cell by its class. The type pattern also accepts
    // any class that starts with type.
    Pattern transactionDatePattern = Pattern.compile("<td\\b class=\"date\"[^>]*>([^<]*)</td>");
    Pattern transactionAmountPattern = Pattern.compile("<td\\b class=\"amount\"[^>]*>([^<]*)</td>");
    Pattern transactionTypePattern = Pattern.compile("<td\\b class=\"type[^\"]*\"[^>]*>([^<]*)</td>");
    
    dateMatcher = transactionDatePattern.matcher(historyBodyContent);
    while (dateMatcher.find()) {
      transactionDates.add(dateMatcher.group(1).trim());
    }
    Matcher amountMatcher = transactionAmountPattern.matcher(historyBodyContent);
    while (amountMatcher.find()) {
      transactionAmounts.add(amountMatcher.group(1).trim());
    }
    Matcher typeMatcher = transactionTypePattern.matcher(historyBodyContent);
    while (typeMatcher.find()) {
      transactionTypes.add(typeMatcher.group(1).trim());
    }
    // The lists differ in length when a row lacks an amount or type cell: stop at the shortest.
    for (int i = 0; i < transactionDates.size() && i < transactionAmounts.size() && i < transactionTypes.size(); i++)
    {
      // Cells are paired by position. An amount in parentheses becomes negative, so "(5.00)" turns
      // into "-5.00", and Html.fromHtml then decodes any entities to plain text.
      String amount = transactionAmounts.get(i);
      if (amount.contains("(")) {
        amount = "-" + amount.replaceAll("\\(", "").replaceAll("\\)", "");
      }
      TransactionEntry transaction = new TransactionEntry(activity, transactionDates.get(i), transactionTypes.get(i), Html.fromHtml(amount).toString());
      
      transactions.add(transaction);
    }
    return null;
  }
  
  @Override
  protected final Object doInBackground(Object... params) {
    return refreshCard();
  }
  
  @Override
  protected final void onPostExecute(Object result) {
    super.onPostExecute(result);
    if (!isCancelled())
    {
      // Writes back only when a balance of zero or more and a non-empty update time were found.
      // Transactions are shown either way.
      if ((cardInfo.balance >= 0.0F) && (!cardInfo.lastUpdate.equals("")))
      {
        ContentValues values = new ContentValues(2);
        values.put("balance", cardInfo.balance);
        values.put("last_update", cardInfo.lastUpdate);
        
        activity.database.update("cards", values, "_id=" + activity.cardId, null);
        activity.refreshCardView();
        
        // Sends the same APPWIDGET_UPDATE action that the widget refresh setting sends.
        Intent updateIntent = new Intent("com.eldavik.starbuckscardpro.APPWIDGET_UPDATE");
        activity.sendBroadcast(updateIntent);
      }
      activity.getListView().setAdapter(new TransactionAdapter(activity, context, transactions));
      
      // Cleared only when the task finishes without being cancelled; a cancelled task leaves the
      // field set.
      activity.balanceTask = null;
    }
  }
  
  @Override
  protected final void onPreExecute() {
    super.onPreExecute();
    
    cardInfo = new CardInfo();
    transactions = new ArrayList();
  }
}

/*
 * Fetches text from web addresses with GET or form-encoded POST over HttpURLConnection or
 * HttpsURLConnection, and joins the response lines into one string. The two POST methods keep
 * their connection in fields, while the GET methods use local connections. Failures are reported
 * differently: the text read so far, the exception's text, or null. Line breaks are lost, because
 * readLine strips them before each append.
 */
package com.Cymefen.trainpnrstatus.QuoreActivity;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class QuoreStringConvert {

    /**
     * urlConnection is set only by the three-argument funSendGET and urlConnectionS only by the
     * three-argument funSendGETHTTPS. Each call overwrites the field, so an instance shared
     * between calls keeps only the latest connection.
     */
    private HttpURLConnection urlConnection=null;
    private HttpsURLConnection urlConnectionS=null;

    /**
     * Disconnects the last plain POST connection. Any exception is swallowed, including the one
     * from a null field before any POST was made.
     */
    public void closeConnect()
    {
        try{
            urlConnection.disconnect();
        }catch (Exception e){

        }
    }

    /**
     * A local connection shadows the field here, so closeConnect cannot reach it. On any failure
     * the text read so far is returned, which is an empty string if nothing arrived. Every line
     * and the final result are logged at error level.
     */
    public String funSendGET(String Url, String referer) {
        StringBuilder message = new StringBuilder();
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(Url);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestProperty("Referer",referer);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.116 Safari/537.36");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line="";
            // readLine drops line ends, so a body of "a\nb" comes back as "ab".
            while ((line = bufferedReader.readLine()) != null) {
                Log.e("readLine", line + "");
                message.append(line);

            }
            bufferedReader.close();
            urlConnection.disconnect();
        } catch (Exception e) {
            Log.e("unused b", e.toString() + "");
        }
        Log.e("string b", message.toString() + "");
        return message.toString();
    }
    /**
     * Sends a POST despite the name. It returns the body, or the exception's toString if any step
     * throws, so callers cannot tell an error from a page by type alone.
     */
    public String funSendGET(String Url, String urlParameters, String referer) {

        String response = null;
        try {

            URL url =  new URL(Url);
            urlConnection =  (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");

            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1");
            urlConnection.setRequestProperty("Accept"," text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            urlConnection.setRequestProperty("Accept-Language","en-us,en;q=0.5");
            urlConnection.setRequestProperty("Upgrade-Insecure-Requests", "1");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Referer",referer);

            // The declared length must equal the bytes written. Both use getBytes() with the
            // default charset, so "a=1&b=2" declares and writes 7 bytes.
            urlConnection.setFixedLengthStreamingMode(urlParameters.getBytes().length);
            OutputStream wr = new BufferedOutputStream(urlConnection.getOutputStream());
            wr.write(urlParameters.getBytes());
            wr.flush();
            wr.close();
            StringBuilder sb = new StringBuilder();
            String line="";
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            response = sb.toString();
        } catch (Exception e) {
            response =e.toString();
        } finally {
            // Runs on success and on failure, unless the connection was never opened.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return response;
    }

    public String funSendGETHTTPS(String url,String referer){

        HttpsURLConnection  con ;
        try {
            con =  (HttpsURLConnection) new URL(url).openConnection();
        }catch (Exception e){
            return e.toString();

        }
        try {
            // An empty referer skips the header. A null referer throws here, and the catch returns
            // null.
            if(!referer.equals("")) {
                con.setRequestProperty("Referer", referer);
            }
            con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.116 Safari/537.36");
            final BufferedReader iss = new BufferedReader(new InputStreamReader(con.getInputStream()));

            StringBuilder sbuf = new StringBuilder();
            String line ;
            while ((line = iss.readLine()) != null) {
                sbuf.append(line);
            }
            iss.close();
            return sbuf.toString();
        }catch (Exception e){
            return null;
        }

    }
    /**
     * Sends a POST over HTTPS. Any exception is swallowed and the text read so far is returned,
     * which is empty if nothing arrived. The result is logged under the tag "live".
     */
    public String funSendGETHTTPS( String Url, String urlParameters,String referer){

        StringBuilder sbuf = new StringBuilder();
        try {

            URL url =  new URL(Url);
            urlConnectionS =  (HttpsURLConnection) url.openConnection();
            urlConnectionS.setDoOutput(true);
            urlConnectionS.setDoInput(true);
            urlConnectionS.setRequestMethod("POST");
            urlConnectionS.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1");
            urlConnectionS.setRequestProperty("Accept"," text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            urlConnectionS.setRequestProperty("Accept-Language","en-us,en;q=0.5");
            urlConnectionS.setRequestProperty("Upgrade-Insecure-Requests", "1");
            urlConnectionS.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnectionS.setRequestProperty("Referer",referer);

   
            // The declared length must match the written bytes. Both come from the same getBytes()
            // call pattern with the default charset.
            urlConnectionS.setFixedLengthStreamingMode(urlParameters.getBytes().length);
            OutputStream wr = new BufferedOutputStream(urlConnectionS.getOutputStream());
            wr.write(urlParameters.getBytes());
            wr.flush();
            wr.close();
           
            String line =  "";
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnectionS.getInputStream()));
            while ((line = br.readLine()) != null) {
                sbuf.append(line);
            }
            br.close();

        } catch (Exception e) {
           
        }finally{
            if (urlConnectionS != null) {
                urlConnectionS.disconnect();
            }
        }
        Log.e("live" , "-- "+ sbuf.toString());
        return sbuf.toString();
    }
   }

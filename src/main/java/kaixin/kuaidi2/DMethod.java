/*
 * Downloads a page over HTTP and pulls out one value with a regex the caller supplies. Connection
 * and read failures, including either 10-second timeout, reach the caller as IOException.
 */
package kaixin.kuaidi2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DMethod {

    //读取配置页面，返回正则第一组匹配到的文字；页面中没有匹配时返回null
    public static String getBlogNetDate(String pageUrl, String regex) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        StringBuilder page = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips the line breaks, so the lines are joined with nothing between
                // them and the regex cannot rely on newlines.
                page.append(line);
            }
        } finally {
            connection.disconnect();
        }
        Matcher matcher = Pattern.compile(regex).matcher(page);
        // The regex needs at least one capturing group, or group(1) throws. Only the first match
        // is used.
        return matcher.find() ? matcher.group(1) : null;
    }
}

/*
 * In mode 0, this Runnable fetches the latest version string from a randomly chosen host. It posts
 * that string, with the installed versionName, to the UI thread as a DispatchRunnable with mode 8.
 * Any other mode only sets activity.pendingFlag to false. Mode 0 sleeps and does blocking network
 * I/O, so it needs a background thread.
 */
package app.browser.bridge

import android.util.Log
import app.startup.DispatchRunnable
import com.tellalor.app.BrowserActivity
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class UpdateChecker(val activity: BrowserActivity, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                try {
                    // 잠시 대기 후 업데이트 확인
                    Thread.sleep(1000)

                    // 현재 앱 버전 가져오기
                    val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                    // versionName can be null, and a null value is passed on as is.
                    val currentVersion = packageInfo.versionName

                    // 버전 정보를 조회할 호스트를 무작위로 선택
                    val hosts = arrayOf(
                        "version-host-1.example", "version-host-2.example", "version-host-3.example",
                        "version-host-4.example", "version-host-5.example", "version-host-6.example",
                        "version-host-7.example", "version-host-8.example", "version-host-9.example",
                        "version-host-10.example", "version-host-11.example"
                    )
                    // Each run picks a host independently, so repeated checks may query different
                    // hosts.
                    val host = hosts.random()
                    val url = URL("https://$host/app-version")
                    val connection = url.openConnection() as HttpURLConnection
                    connection.requestMethod = "GET"
                    connection.connectTimeout = 5000
                    connection.readTimeout = 5000

                    // Non-200 responses are ignored silently, and nothing is posted.
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        val reader = connection.inputStream.bufferedReader()
                        val response = reader.use { it.readText() }

                        val jsonObject = JSONObject(response)
                        // getString throws when the version key is missing or the body is not
                        // JSON, and the catch below logs it.
                        val latestVersion = jsonObject.getString("version")

                        // 메인 스레드에서 UI 업데이트 실행
                        activity.runOnUiThread(DispatchRunnable(currentVersion, latestVersion, activity, 8))
                    }
                } catch (e: Exception) {
                    Log.e(activity.tag, "Error checking for updates: ${e.message}", e)
                }
            }
            else -> activity.pendingFlag = false
        }
    }
}

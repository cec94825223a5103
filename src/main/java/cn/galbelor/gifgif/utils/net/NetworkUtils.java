/*
 * Answers questions about the device's network: local and wifi IP addresses, the wifi broadcast
 * address, whether any network or the wifi network is connected or connecting, and a readable
 * label for the active connection. It can also open the system wireless settings. Every method is
 * static and keeps no state, looking up ConnectivityManager or WifiManager from the supplied
 * Context on each call. A missing service or missing network info mostly gives null or false
 * rather than an exception, and most outcomes are written to LogUtils.
 */
package cn.galbelor.gifgif.utils.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import cn.galbelor.gifgif.utils.LogUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.Enumeration;

public class NetworkUtils
{
    /*
    * 获取本设备ip
    * */

    public static String getLocalIpAddress()
    {
        try
        {
            // Interfaces and their addresses are walked in system order and the first non-loopback
            // address wins, which may be IPv4 or IPv6 depending on that order. With none found, or
            // on any exception, the method returns null.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); )
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        LogUtils.logDebug(inetAddress.getHostAddress());
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex)
        {
            LogUtils.logWarn(ex.toString());
        }
        return null;
    }

    /*
    * 返回本设备wifi IP
    * */
    public static String getWifiIpAddress(Context context)
    {
        WifiManager wifiManager =
                (WifiManager) (context.getSystemService(Context.WIFI_SERVICE));

        if (wifiManager == null)
        {
            return null;
        }

        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null)
        {
            return null;
        }

        // DhcpInfo holds the address as an int with the first octet in the lowest byte, and
        // formatIpAddress turns it into dotted form, e.g. 0x0100A8C0 becomes 192.168.0.1.
        String ip = Formatter.formatIpAddress(dhcpInfo.ipAddress);
        LogUtils.logDebug("ip: " + ip);
        return ip;
    }

    /*
    * 返回本设备wifi广播 IP
    * */
    public static String getBroadcastAddress(Context context)
    {
        WifiManager wifiManager =
                (WifiManager) (context.getSystemService(Context.WIFI_SERVICE));

        if (wifiManager == null)
        {
            return null;
        }

        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null)
        {
            return null;
        }

        int addressNumber = (dhcpInfo.ipAddress & dhcpInfo.netmask)
                | (~dhcpInfo.netmask);
        String broadcastAddress = Formatter.formatIpAddress(addressNumber);
        LogUtils.logDebug("ip: " + Formatter.formatIpAddress(dhcpInfo.ipAddress) + ", broadcast ip: " + broadcastAddress);
        return broadcastAddress;
    }

    public static String getActiveNetworkTypeName(Context context)
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager)
        {
            LogUtils.logWarn("get CONNECTIVITY_SERVICE failed");
            return null;
        }

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // An active network that is not yet connected is reported as null, the same as having no
        // network. Otherwise the platform type name, such as WIFI or MOBILE, is returned.
        if (null == activeNetInfo || !activeNetInfo.isConnected())
        {
            return null;
        }

        LogUtils.logDebug(activeNetInfo.getTypeName() + " net is connected");
        return activeNetInfo.getTypeName();
    }

    public static boolean isNetworkAvailable(Context context)
    {
        // A null context is treated as online, so a caller without a context proceeds as if a
        // network exists.
        if (context == null)
        {
            return true;
        }

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager)
        {
            LogUtils.logWarn("get CONNECTIVITY_SERVICE failed");
            return false;
        }

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // The active network counts when it is merely available, a looser test than connected.
        // Failing that, every known network is scanned and any connected one is enough.
        if (null != activeNetInfo && activeNetInfo.isAvailable())
        {
            LogUtils.logDebug(activeNetInfo.getTypeName() + " net is connected");
            return true;
        } else
        {

            NetworkInfo[] netInfos = connectivityManager.getAllNetworkInfo();
            if (null != netInfos)
            {
                for (NetworkInfo info : netInfos)
                {
                    if (info.isConnected())
                    {
                        LogUtils.logDebug(info.getTypeName() + " net is connected");
                        return true;
                    }
                }
            }
        }
        LogUtils.logDebug("no net is connected");
        return false;
    }

    public static boolean isNetworkConnecting(Context context)
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager)
        {
            LogUtils.logWarn("get CONNECTIVITY_SERVICE failed");
            return false;
        }

        NetworkInfo[] netInfos = connectivityManager.getAllNetworkInfo();
        if (null != netInfos)
        {
            // Only the CONNECTING state returns true; a network that is already CONNECTED does
            // not, so a fully connected device with no pending connection gets false.
            for (NetworkInfo info : netInfos)
            {
                LogUtils.logDebug("type: " + info.getTypeName() + ", state: " + info.getState());
                if (NetworkInfo.State.CONNECTING == info.getState())
                {
                    LogUtils.logDebug(info.getTypeName() + " isConnectedOrConnecting");
                    return true;
                }
            }
        } else
        {
            LogUtils.logWarn("getAllNetworkInfo failed");
            return false;
        }

        LogUtils.logDebug("all net is disconnected");
        return false;
    }

    /*
    * 判断wifi
    * wifi 已连接？
    * */
    public static boolean isWifiConnected(Context appContext)
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager)
        {
            return false;
        }

        NetworkInfo[] netInfos = connectivityManager.getAllNetworkInfo();
        if (null != netInfos)
        {
            // The first wifi entry found decides the answer and any later wifi entries are not
            // looked at; with no wifi entry the result is false.
            for (NetworkInfo info : netInfos)
            {
                if (ConnectivityManager.TYPE_WIFI == info.getType())
                {
                    return info.isConnected();
                }
            }
        } else
        {
            return false;
        }

        return false;
    }

    /*
    * 判断wifi
    * wifi 正在连接？
    * */
    public static boolean isWifiConnecting(Context appContext)
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager)
        {
            return false;
        }

        NetworkInfo[] netInfos = connectivityManager.getAllNetworkInfo();
        if (null != netInfos)
        {
            for (NetworkInfo info : netInfos)
            {
                if (ConnectivityManager.TYPE_WIFI == info.getType())
                {
                    // True only while wifi is in the CONNECTING state; connected and disconnected
                    // wifi both give false.
                    return (NetworkInfo.State.CONNECTING == info.getState());
                }
            }
        } else
        {
            return false;
        }

        return false;
    }

    public static void openWirelessSettings(Context context)
    {
        Intent intent;
        // From Honeycomb on, the public settings action is used; older releases address the
        // settings app's WirelessSettings component directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        } else
        {
            intent = new Intent();
            ComponentName componentName = new ComponentName("com.android.settings",
                    "com.android.settings.WirelessSettings");
            intent.setComponent(componentName);
            intent.setAction(Intent.ACTION_VIEW);
        }
        try
        {
            // A failure to launch, such as no activity handling the intent, is printed and
            // swallowed, so the caller never sees it.
            context.startActivity(intent);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String getHostFromUri(String uri)
    {
        return URI.create(uri).getHost();
    }

    public static String getNetworkDescription(final Context context)
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager)
        {
            return null;
        }

        // The active network is described whatever its connection state; only its absence yields
        // null.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (null == networkInfo)
        {
            return null;
        } else if (ConnectivityManager.TYPE_WIFI == networkInfo.getType())
        {
            return "wifi";
        } else
        {
            // Every non-wifi type reaches this branch. 2G subtypes get a fixed carrier label, and
            // 3G subtypes get a carrier label followed by a dash and the platform's subtype name.
            int subType = networkInfo.getSubtype();
            if (TelephonyManager.NETWORK_TYPE_GPRS == subType)
            {
                return "联通2G";
            } else if (TelephonyManager.NETWORK_TYPE_EDGE == subType)
            {
                return "移动2G";
            } else if (TelephonyManager.NETWORK_TYPE_CDMA == subType)
            {
                return "电信2G";
            } else if (TelephonyManager.NETWORK_TYPE_UMTS == subType)
            {
                return "联通3G-" + networkInfo.getSubtypeName();
            } else if (TelephonyManager.NETWORK_TYPE_HSDPA == subType)
            {
                return "联通3G-" + networkInfo.getSubtypeName();
            } else if (TelephonyManager.NETWORK_TYPE_HSUPA == subType)
            {
                return "联通3G-" + networkInfo.getSubtypeName();
            } else if (TelephonyManager.NETWORK_TYPE_HSPA == subType)
            {
                return "联通3G-" + networkInfo.getSubtypeName();
            } else if (TelephonyManager.NETWORK_TYPE_HSPAP == subType)
            {
                return "联通3G-" + networkInfo.getSubtypeName();
            } else if (TelephonyManager.NETWORK_TYPE_EVDO_0 == subType)
            {
                return "电信3G-" + networkInfo.getSubtypeName();
            } else if (TelephonyManager.NETWORK_TYPE_EVDO_A == subType)
            {
                return "电信3G-" + networkInfo.getSubtypeName();
            } else if (TelephonyManager.NETWORK_TYPE_1xRTT == subType)
            {
                return "电信3G-" + networkInfo.getSubtypeName();
            } else if (TelephonyManager.NETWORK_TYPE_EVDO_B == subType)
            {
                return "电信3G-" + networkInfo.getSubtypeName();
            }

            // Subtypes not listed above, such as LTE, fall back to the type name with the subtype
            // name appended when present, e.g. MOBILE-LTE. With an empty subtype name, only the
            // type name is returned.
            String networkTypeName = networkInfo.getTypeName();
            if (!TextUtils.isEmpty(networkInfo.getSubtypeName()))
            {
                networkTypeName += "-" + networkInfo.getSubtypeName();
            }
            return networkTypeName;
        }
    }
}

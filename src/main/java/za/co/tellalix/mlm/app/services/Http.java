/*
 * Reads pages from a device's built-in web server and pulls single values out of them by plain
 * text search. Each method opens an http URL on the device's IP and port with five-second connect
 * and read timeouts, joins the page into one buffer, finds a label, and takes the text from just
 * after value=" up to the next double quote. Errors are printed or logged rather than thrown, and
 * an empty string comes back when the page is empty or the label is absent.
 */
package za.co.tellalix.mlm.app.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.tools.InterruptThread;
import za.co.tellalix.tools.LharLogger;

public class Http {
	private static LharLogger logger = new LharLogger(Http.class);

    public static String getDeviceId(DeviceAddress address) {
        String devId = "";
        InputStream inputStream = null;
        try {
            String strAddress = address.getIpWithPort();
            URL url = new URL("http://" + strAddress + "/0Menu.htm");
            try {
                URLConnection connection = url.openConnection();

                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                Thread thread;
                // Started before getInputStream, so it runs while the calling thread waits on the
                // connection.
                thread = new Thread(new InterruptThread(Thread.currentThread(), connection));
                thread.start();
                inputStream = connection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                StringBuffer buffer = new StringBuffer();
                // readLine drops line terminators, so the buffer is the page text joined without
                // breaks, and a label and its value may come from different lines.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                if (buffer.length() > 0) {
                    int pos = buffer.indexOf("Device ID:");
                    if (pos != -1) {
                        // The 7 skips the six characters of value= plus the opening quote; for
                        // value="1234" pos lands on the 1, the next quote ends the substring, and
                        // the result is 1234.
                        pos = buffer.indexOf("value=", pos) + 7;
                        int pos1 = buffer.indexOf("\"", pos);
                        String strNumber = buffer.substring(pos, pos1);
                        devId = strNumber;
                    }
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the stream on every path, including after an IOException; after a
                // successful read, the reader has already closed it.
                IOUtils.closeQuietly(inputStream);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return devId;
    }
	
		public static String getBACnetIdfromMAC(DeviceAddress address) {
			String bacid = "";
			InputStream inputStream = null;
			try {
				String strAddress = address.getIpWithPort();
				URL url = new URL("http://"+strAddress+"/1Lan.htm");
				try {
					URLConnection connection = url.openConnection();
					
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					
					Thread thread;
					thread = new Thread(new InterruptThread(Thread.currentThread(),connection));
					thread.start();
					inputStream = connection.getInputStream();
	
		            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		            String line;
		            StringBuffer buffer = new StringBuffer();
		            while ((line = reader.readLine()) != null) {
		                buffer.append(line);
		            }
	
					if(buffer.length()>0){
						try{
							int pos = buffer.indexOf("MAC address");
							if(pos!=-1){
								pos = buffer.indexOf("value=", pos) + 7;
								int pos1 = buffer.indexOf("\"", pos);
								String strNumber = buffer.substring(pos, pos1);
								bacid = strNumber;
								// Dashes are removed and the first two hex digits dropped, leaving
								// the last ten, up to 40 bits; for example 00-11-22-33-44-55
								// becomes 1122334455.
								bacid = bacid.replace("-", "");
								bacid = bacid.substring(2,12);
								logger.writeInfo("MAC: "+bacid);
								int number = 0;
								long templong = Long.parseLong(bacid,16);
								String binstr = Long.toBinaryString(templong);
								logger.writeInfo("binary: "+binstr);
								int len = binstr.length();
								// the BACnet id is the low 22 bits of the MAC address
								if(len>22){
									// Continuing the example, 0x1122334455 has 37 binary digits;
									// its last 22 give 0x334455, so the id is 3359829.
									String lastN=binstr.substring(len-22, len);
									number=Integer.parseInt(lastN, 2);
									bacid = ""+number;
								} else {
									// A binary string of 22 digits or fewer means the value is
									// below 2^22, so it is used whole, since toBinaryString writes
									// no leading zeros.
									number = (int) templong;
									bacid = ""+number;
								}
							}
						}catch(IndexOutOfBoundsException ex){
							logger.writeSevere("",ex);
						}catch(NumberFormatException ex2){
							logger.writeSevere("",ex2);
						}
					}
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					IOUtils.closeQuietly(inputStream);
				}
			}catch(MalformedURLException ex){
				ex.printStackTrace();
			}
			return bacid;
		}
	
	
		public static String getBACnetId(DeviceAddress address) {
			String bacid = "";
			InputStream inputStream = null;
			try {
				String strAddress = address.getIpWithPort();
				URL url = new URL("http://"+strAddress+"/0Menu.htm");
				try {
					URLConnection connection = url.openConnection();
					
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					
					Thread thread;
					thread = new Thread(new InterruptThread(Thread.currentThread(),connection));
					thread.start();
					inputStream = connection.getInputStream();
	
		            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		            String line;
		            StringBuffer buffer = new StringBuffer();
		            while ((line = reader.readLine()) != null) {
		                buffer.append(line);
		            }
	
					if(buffer.length()>0){
						try{
							int pos = buffer.indexOf("BACnetID:");
							if(pos!=-1){
								pos = buffer.indexOf("value=", pos) + 7;
								int pos1 = buffer.indexOf("\"", pos);
								String strNumber = buffer.substring(pos, pos1);
								bacid = strNumber;
								// Spaces are removed before parsing, so 12 345 gives 12345.
								bacid = bacid.replace(" ","");
								logger.writeInfo("BACnet Id: "+bacid);
								// The parse only checks that the text is a decimal int; on failure
								// the catch below resets bacid to empty, so only ids that parse
								// are returned.
								int number = Integer.parseInt(bacid);
							}
						}catch(IndexOutOfBoundsException ex){
							logger.writeSevere("",ex);
						}catch(NumberFormatException ex2){
							ex2.printStackTrace();
							logger.writeInfo("Not a valid BACnet ID");
							bacid = "";
							logger.writeSevere("",ex2);
						}
					}
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					IOUtils.closeQuietly(inputStream);
				}
			}catch(MalformedURLException ex){
				ex.printStackTrace();
			}
			return bacid;
		}
	
}

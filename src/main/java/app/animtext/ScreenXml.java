/*
 * Reads and writes a Screen as UTF-8 XML on the filesystem. loadScreen pulls parser events and
 * forwards each start tag, text node and end tag to the Screen in document order, so the Screen
 * builds its state from that sequence. saveScreen lets Screen write the body between startDocument
 * and endDocument. Both close their stream in finally.
 */
package app.animtext;

import android.util.Xml;

import com.galtedex.fullcolorprogram.model.Screen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ScreenXml {
	/**
	 * fileUri is opened as a plain file path. A parse or read failure returns null, so a partly
	 * filled Screen is never handed back.
	 */
	public static Screen loadScreen(String fileUri){
		Screen mScreen = new Screen();
		FileInputStream scheduleInputStream = null;
		try {
			scheduleInputStream = new FileInputStream(fileUri);
			//创建一个工厂类 指定xml的解析方式
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			//创建解析器
			XmlPullParser xmlParser = factory.newPullParser();
			//将流传入解析器
			xmlParser.setInput(scheduleInputStream, "utf-8");
			int eventType = xmlParser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
				case XmlPullParser.START_TAG: //获取开始标签
					mScreen.elementStart(xmlParser);
					break;
				case XmlPullParser.TEXT: // 文本
					mScreen.text(xmlParser);
					break;
				case XmlPullParser.END_TAG: //获取结束标签
					mScreen.elementEnd(xmlParser);
					break;
				}
				
				eventType = xmlParser.next(); //获取下一个元素的类型
			}
		
		} catch (XmlPullParserException | IOException e) {
			e.printStackTrace();
			return null;
		}finally{
			if(scheduleInputStream!=null)
			try {
				scheduleInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mScreen;
	}
	
	public static boolean saveScreen(File file,Screen mScreens){
		FileOutputStream scheduleOutputStream = null;
		try {
			// An existing file is overwritten by the output stream; a missing one is created
			// first, and false is returned if creation fails.
			if(!file.exists()){
				if(!file.createNewFile()){
					return false;
				}
			}
			scheduleOutputStream = new FileOutputStream(file);
			XmlSerializer serialzer = Xml.newSerializer();
			serialzer.setOutput(scheduleOutputStream, "utf-8");
			// The declaration is written with standalone true, and endDocument closes open tags
			// and flushes output before the stream is closed.
			serialzer.startDocument("utf-8", true);
			mScreens.save(serialzer);
			serialzer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}finally{
			if(scheduleOutputStream!=null)
			try {
				scheduleOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}

/*
 * Reads an entry.xml file, decrypts it and pull-parses three element kinds. project supplies the
 * version and minspace, entry maps a dispatcher name to its class and jar, and jarApi maps a
 * Commands value to a dispatcher name. Callers run parse and then read the getters; each parse
 * with a non-empty path replaces both maps. The version lives in the static
 * CommonConst.CLIENT_PARAM_KEY_VE, so getVersion returns the latest value parsed by any instance.
 */
package cn.uc.paysdk.dex;

import android.text.TextUtils;

import cn.uc.paysdk.common.CommonConst;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.utils.SecurityUtil;
import cn.uc.paysdk.utils.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 *Entry.xml配置文件解析器.
 *
 */
public class JarEntryParser {
	
	/**
	 * jar包入口点信息
	 *
	 */
	public class DispatcherPath  {
		
		/**
		 * Both fields are copied unchanged from the entry attributes and are null when an
		 * attribute is absent.
		 */
		public String entryClass;//jar包入口类名全地址
		public String entryjar;//jar包名
	}
	
	
	private static final String TAG = "JarEntryParser";
	//project
	private static final String TAG_PROJECT = "project";
	private static final String ATTR_MIN_SPACE = "minspace";
	//entry
	private static final String TAG_ENTRY = "entry";
	private static final String ATTR_ENTRY = "entry";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_ENTRY_CLASS = "entryclass";
	private static final String ATTR_ENTRY_JAR = "entryjar";
	private static final String ATTR_VE = "ve";
	//接口
	private static final String TAG_JAR_API = "jarApi";
	private static final String ATTR_COMMAND_NAME = "name";
	
	
	private HashMap<Commands,String> commandEntries;//释放出的Commands对应的Dispatchers名称
	private LinkedHashMap<String,DispatcherPath> dispatcherPaths;//Dispatchers名称对应jar包路径
	/**
	 * Stays 2 unless a project element carries minspace.
	 */
	private int minSpace = 2;
	
	public int getMinSpace() {
		return minSpace;
	}
	
	/**
	 * 读取并解密xml文件
	 * @return 解密后XML内容
	 * @throws IOException 
	 */
	private String readXmlFile(String path)  throws IOException {
		
		try {
			
			InputStream input = new FileInputStream(new File(path));
			// The content passes through SecurityUtil.decrypt before it reaches the XML parser.
			return SecurityUtil.decrypt(StreamUtil.readAll(input));
			
		} catch (FileNotFoundException e) {
			// Both kinds of failure are rethrown as IOException with a fixed message.
			throw new IOException("找不到XML文件或文件不可读");
		} catch (IOException e) {
			throw new IOException("entry.xml读取错误");
		}
	}
	
	/**
	 * 解析配置文件
	 * @param path 文件路径
	 * @throws XmlPullParserException 
	 */
	public void parse(String path) throws IOException, XmlPullParserException {
		
		// An empty path does nothing, leaving the maps from the previous call, or null on a new
		// parser.
		if ( ! TextUtils.isEmpty(path)  ) {
			
			commandEntries = new HashMap<Commands, String>();
			dispatcherPaths = new LinkedHashMap<String, DispatcherPath>();
			
			String xmlContent = readXmlFile(path);
			if (xmlContent != null) {
				try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setValidating(false);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new StringReader(xmlContent));
					int type = -1;
					while ((type = xpp.next()) != XmlPullParser.END_DOCUMENT) {
				    	  
				      switch (type) {
				      //节点开始
				      case XmlPullParser.START_TAG:
				    	  
				        String item = xpp.getName();
				        
				        if ( TAG_PROJECT.equals(item) ) {
				        	//版本
				        	String ve = xpp.getAttributeValue(null, ATTR_VE);
				        	String space = xpp.getAttributeValue(null, ATTR_MIN_SPACE);
				        	if (space != null) {
				        		// minspace must be a decimal integer; otherwise Integer.parseInt
				        		// throws NumberFormatException, which is not among the caught
				        		// types.
				        		this.minSpace = Integer.parseInt(space);
				        	}
				        	
				        	// Written even when ve is missing, in which case the shared version
				        	// becomes null.
				        	CommonConst.CLIENT_PARAM_KEY_VE = ve;
				        	 				        	
				        } else if (TAG_JAR_API.equals(item)) {//注册操作码对应的入口名称
				        	
				        	String commandName = xpp.getAttributeValue(null, ATTR_COMMAND_NAME);
				        	String dispatcherName = xpp.getAttributeValue(null, ATTR_ENTRY);
				        	//注册入口接口
				        	if ( Commands.getCommand(commandName) == null ) {
				        		// An unknown command name fails the parse; the catch below
				        		// rethrows it with a generic message.
				        		throw new XmlPullParserException("找不到配置文件定义的接口,配置文件错误");
				        	}
				        	
				        	// A repeated command name keeps the entry attribute of its last
				        	// occurrence.
				        	commandEntries.put(Commands.getCommand(commandName), dispatcherName);
				        	 				        	
				        } else if (TAG_ENTRY.equals(item)){
				        	
				        	DispatcherPath dispatcherPath = new DispatcherPath();
				        	
				        	String name = xpp.getAttributeValue(null, ATTR_NAME);
				        	String className = xpp.getAttributeValue(null, ATTR_ENTRY_CLASS);
				        	String jarName = xpp.getAttributeValue(null, ATTR_ENTRY_JAR);
				        	
				        	dispatcherPath.entryClass = className;
				        	dispatcherPath.entryjar = jarName;
				        	
				        	// Entries keep document order in the LinkedHashMap, which DexLoader
				        	// uses for its class loader chain. A repeated name keeps its first
				        	// position but takes the last paths.
				        	this.dispatcherPaths.put(name, dispatcherPath);
				        	 				        	
				        } //End entry
				      }//End xpp.next()循环
				    }//while		
				    
				} catch (IOException e) {
					// Read and parser errors are replaced by new exceptions with fixed messages.
					throw new IOException("读取Jar配置文件出错");
				} catch (XmlPullParserException e) {
					throw new XmlPullParserException("解析Jar配置文件出错");
				}
			}// (xmlContent!=null) 
			
		} 
	}
	
	
	/**
	 * 返回Command和Dispatcher之间关系
	 */
	public HashMap<Commands,String> getCommandEntries() {
		return commandEntries;
	}
	
	/**
	 *返回Dispatcher和Path关系 
	 */
	public LinkedHashMap<String, DispatcherPath> getDispatcherPaths() {
		return dispatcherPaths;
	}
	
	/**
	 * 返回当前版本
	 */
	public String getVersion() {
		return CommonConst.CLIENT_PARAM_KEY_VE;
	}
}

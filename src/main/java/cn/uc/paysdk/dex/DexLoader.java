/*
 * Unpacks plugin jars from the app's assets, loads them with chained DexClassLoaders, and maps
 * each Commands value to a dispatcher instance. createDispatchers drives the flow: setJarPath
 * picks the storage directory, and prepareConfig either reuses a copied entry.xml or, when
 * needsReset asks for it, wipes the directories and copies entry.xml and the jars again. Each
 * entry class's static getInstance is then invoked, and every dispatcher is registered with the
 * shared command map. SharedVars.context must be set before the singleton does its work, or
 * initContext leaves the fields null. A checked failure clears the files and retries once through
 * resetLoader.
 */
package cn.uc.paysdk.dex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import cn.uc.paysdk.SharedVars;
import cn.uc.paysdk.common.CommonConst;
import cn.uc.paysdk.dex.JarEntryParser.DispatcherPath;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.gamesdk.sa.plugin.utils.common.StreamUtil;
import cn.uc.gamesdk.sa.plugin.utils.settings.SdkPreference;
import cn.uc.paysdk.utils.CommonUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class DexLoader  {
	
	private final static String TAG = "DexLoader";
	/**
	 * Counts retries made by resetLoader; only initContext sets it back to zero, so at most one
	 * retry happens per initialization.
	 */
	private int reloadCount = 0;
	private Context context = null;
	/**
	 * Minimum free storage in MB for copying entry.xml. hasFreeSpace uses a strict comparison, so
	 * more than 1 MB must be free.
	 */
	private static final int MIN_SPACE_MB = 1;
	
	private static final String ENTRY_XML_NAME = "entry.xml";
	/**
	 * An entry.xml on disk whose version compares below this is treated as stale, and needsReset
	 * asks for a reset.
	 */
	private static final String MIN_VERSION = "1.0.0";
	

	
	private static final String ODEX_DIR_NAME = "odex";
	private static final String JARS_DIR_NAME = "jars";
	private static final String ROOT_DIR_NAME = "UCPaySDK";
	
	private AssetManager assets;	
	/**
	 * Built as <cache>/UCPaySDK/jars/odex, so when jarDir is in the cache directory the odex
	 * folder sits inside it.
	 */
	private String  odexDir;//优化dex存放目录
	private String  assetDir;//assets目录下资源目录路径
	private String  jarDir;// jar包文件存放目录
	private String  xmlPath;//xml配置文件路径
	
	private HashMap<Commands, String> commandEntries = null;//jar包API接口配置
	/**
	 * Both maps come straight from the last JarEntryParser run; dispatcherPaths keeps XML order,
	 * which fixes the order of the class loader chain.
	 */
	private LinkedHashMap<String, DispatcherPath> dispatcherPaths = null;//jar包入口点配置
	private HashMap<String, IDispatcher> dispatchersByName;// 内核与入口点实例映射表
	/**
	 * The same map object is returned by createDispatchers and passed to every dispatcher's
	 * register call.
	 */
	private HashMap<Commands, IDispatcher> dispatchersByCommand;//命令与入口点实例映射表
	
	/**
	 * Free space in MB needed before jars are copied; parseEntryXml replaces it with the minspace
	 * attribute, which the parser also defaults to 2.
	 */
	private int requiredSpaceMb = 2;	
	/**
	 * Set only after every dispatcher has registered; the getters return null until then.
	 */
	private boolean loaded = false;//内核是否加载成功
	
	
	/**
	 * Private, so instances come only from getInstance. If SharedVars.context is still null here,
	 * initContext does nothing and createDispatchers tries again later.
	 */
	private DexLoader() {
		initContext();
	}

	/**
	 * 设置jar包文件存放目录
	 */
	private void setJarPath() {
		// An empty stored release version selects the cache directory, otherwise the files
		// directory. clearResources stores an empty version just before calling this, so after a
		// reset jarDir is always <cache>/UCPaySDK/jars.
		if ( TextUtils.isEmpty(SdkPreference.getReleaseVersion()) ) {
			
			jarDir = context.getCacheDir().getAbsolutePath() 
					+ File.separator + ROOT_DIR_NAME 
					+ File.separator + JARS_DIR_NAME;
			Log.d("setJarPath", "使用cache目录jar->" + jarDir);
			
		} else {
			
			jarDir = context.getFilesDir().getAbsolutePath() 
					+  File.separator + ROOT_DIR_NAME 
					+ File.separator + JARS_DIR_NAME;
			Log.d("setJarPath", "使用资源目录jar->" + jarDir);
		}
	}
	
	/**
	 * 设置配置文件路径
	 */
	private void initXmlPath() {
		// Must be recomputed whenever jarDir changes; prepareConfig and clearResources both call
		// it after setJarPath.
		xmlPath = jarDir+ File.separator + ENTRY_XML_NAME;
	}
	
	/**
	 * 还原到打包状态,内存是否足够,版本
	 */
	private boolean prepareConfig() throws IOException,
			XmlPullParserException {
		
		boolean isOk = false;
		// Runs first so that needsReset looks for the file under the current jarDir.
		initXmlPath();
		//是否需要重置
		if ( needsReset() ) {
			
			// Order matters here: clearResources recreates jarDir before entry.xml is copied into
			// it, and parseEntryXml must fill dispatcherPaths and requiredSpaceMb before
			// releaseJars reads them.
			clearResources(false);
			if ( releaseEntryXml() && parseEntryXml() ) {
				isOk =  releaseJars();
			}	
			
		} else {
			// On the reuse path only entry.xml is parsed; the jars already in jarDir are loaded as
			// they are, without being copied again.
			isOk = parseEntryXml();
		}
		return isOk;
	}
	
	/**
	 * 释放jar包.
	 * 依赖releaseXML()函数,步骤不可调换
	 */
	private boolean releaseJars()  {
		
	    Log.d("releaseJar", "==releaseJar==");
	    
		// Free space is checked once for all jars, against requiredSpaceMb taken from minspace,
		// not per jar.
		if ( hasFreeSpace(  requiredSpaceMb) ) {
			 
			Set<String> jarNames = dispatcherPaths.keySet();
			 for ( String name : jarNames ) {
				 
				 // Each jar named in entry.xml is copied from the asset path
				 // UCPaySDK/jars/<entryjar> to jarDir/<entryjar>, overwriting any existing file.
				 String entryjar = dispatcherPaths.get(name).entryjar;
				 
				 byte[] buffer = new byte[1024]; 
				 InputStream inStream = null;
				 FileOutputStream fos = null;
				 try {
					 
					String assetPath = assetDir+entryjar;
					
					inStream = assets.open( assetPath );
					File releaseFile = new  File(jarDir + File.separator + entryjar );
					releaseFile.createNewFile();
					fos = new FileOutputStream(releaseFile);
					int count = 0;
					// Copies in 1 KB chunks until read returns -1 at end of stream.
					while( (count = inStream.read(buffer))>0) {
						fos.write(buffer, 0, count);
					}
					 
				 }  catch ( IOException e ) {
					 
					Log.e("releaseJar", "找不到对应的Jar包,释放失败");
					// The first failing jar aborts the whole release; jars already copied stay on
					// disk, prepareConfig returns false and createDispatchers returns null.
					return false;
					
				 } catch (RuntimeException e) {
					e.printStackTrace();
					return false;
				} finally {
					StreamUtil.close(inStream);
					StreamUtil.close(fos);
				}
			 }//for
			 return true;
		} else {
		    Log.w("releaseJar", String.format("内存不足%dm，释放jar失败", requiredSpaceMb));
		}
		return false;
	}
	

	/**
	 * Drops both dispatcher maps, wipes the jar and odex files and calls createDispatchers once
	 * more. The counter is bumped before that recursive call, so a second failure returns null
	 * instead of looping.
	 */
	private Map<Commands, IDispatcher>  resetLoader() {//重置加载器
		
		Map<Commands, IDispatcher> dispatcherMap = null;
		if (dispatchersByName != null) {
			dispatchersByName.clear();
			dispatchersByName = null;
		}
		
		if (dispatchersByCommand != null) {
			dispatchersByCommand.clear();
			dispatchersByCommand = null;
		}
		
		clearResources(false);				
		
		if ( reloadCount < 1 ) {
			reloadCount++;
			dispatcherMap = createDispatchers();			
			
		} else {
			
			Log.e("reCreate", String.format("达到最大动态加载重试次数：%s,异常停止", 1));
			
		}
		return dispatcherMap;
	}
	
	/**
	 * Stores an empty release version, points jarDir and xmlPath at the cache location, then
	 * deletes the plain files in jarDir and odexDir, creating either directory if it is missing.
	 * The isFile check leaves the odex subdirectory inside the cache jarDir in place.
	 */
	private void clearResources(boolean isAll) {
		
		Log.d("clearRexData", "资源需要重置");
		//把当前释放过的资源版本号设置成空 
		SdkPreference.setReleaseVersion("");
		
		setJarPath();//设置jar目录
		
		initXmlPath();//设置配置文件路径
		
		//删除jar目录下所有文件
		File jarDirFile = new File(jarDir);
		if ( jarDirFile.exists() ) {
			File[] files = jarDirFile.listFiles();
			for ( File file: files ) {
				if ( file.isFile() ) {
					file.delete();
				}
			}
		} else {
			jarDirFile.mkdirs();
		}
		
		//删除odex目录下所有文件
		File odexDirFile = new File(odexDir);
		if ( odexDirFile.exists() ) {
			File[] files = odexDirFile.listFiles();
			for ( File file: files ) {
				if ( file.isFile() ) {
					file.delete();
				}
			}
		} else {
			odexDirFile.mkdirs();
		}
	}
	
	
	/**
	 * Lazily creates the single instance; synchronized so that concurrent first calls build only
	 * one.
	 */
	public static synchronized  DexLoader getInstance() {
		if	(instance == null) {
			instance = new DexLoader();
		}
		return instance;
	}
	
	private static DexLoader instance = null;
	
	/**
	 * 通过接口名称获取入口执行类实例
	 */
	public IDispatcher getDispatcher(Commands command) {
		// Returns null until a load has succeeded, and for commands that entry.xml does not map to
		// a loaded dispatcher.
		if ( loaded && dispatchersByCommand !=null && dispatchersByCommand.containsKey(command)) {
			return dispatchersByCommand.get(command);
		}
		return null;
	}
	
	public IDispatcher getDispatcherByName(String coreName) {
		if ( loaded && dispatcherPaths !=null && dispatcherPaths.containsKey(coreName)) {
			return dispatchersByName.get(coreName);
		}
		return null;
	}
	
	private boolean releaseEntryXml() {
		
		boolean isOk = true;
		Log.d("releaseXml","==releaseXML==");
		// Copying entry.xml needs more than MIN_SPACE_MB free, checked before the asset is opened.
		if ( hasFreeSpace(  MIN_SPACE_MB) ) {
					    
		     byte[] buffer = new byte[1024]; 
		     InputStream is = null;
		     FileOutputStream fos = null;
		     try {
		    	 
		    	String assetPath = assetDir + ENTRY_XML_NAME;
		    	
				is = assets.open( assetPath );
				File file = new  File( this.xmlPath );
				file.createNewFile();
				fos = new FileOutputStream(file);
				int count = 0;
				while( (count = is.read(buffer))>0) {
					fos.write(buffer, 0, count);
				}
				// Success is returned only after the full copy; every failure falls through to the
				// final false.
				return isOk;
				
		     } catch ( IOException e ) {
		    	 
					Log.e("releaseXml","读取entry.xml配置文件失败");
					
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				StreamUtil.close(is);
				StreamUtil.close(fos);
			}
		} else {
		    Log.w("releaseXml", "内存不足，释放xml配置文件失败");
		}
			
		return false;
	}

	
	/**
	 * 判断现在内存是否足够
	 * @param space 指定最小需要的空间
	 * @return false内存不足
	 */
	private boolean hasFreeSpace(int space) {
		
		// Strict comparison: with exactly 2.0 MB free, hasFreeSpace(2) is false.
		return getFreeSpaceMb() > space;
	}
	
	/**
	 * 获取可用内存储空间:m
	 */
	private double getFreeSpaceMb() {
		double freeMb = 0;
		// Space is measured on the volume of the files directory of SharedVars.context.
		String path = SharedVars.context.getFilesDir().getPath();
		StatFs fs = new StatFs(path);
		int blockSize = fs.getBlockSize();
		int availableBlocks = fs.getAvailableBlocks();
		// Dividing bytes by 1048576 gives MB. For example, 512 available blocks of 4096 bytes is
		// 2097152 bytes, or 2.0 MB. The cast to double comes before the multiply, so the product
		// cannot overflow int.
		freeMb = ((double) availableBlocks * blockSize) /1048576;
		
		return freeMb;
	}
	
	/**
	 * 判断是否需要重置资源文件
	 */
	private boolean needsReset() {
		
		boolean needsReset = false;
		
		File localXmlFile = new File(xmlPath);
		// A missing entry.xml always asks for a reset; the stored release version only changes
		// which message is logged.
		needsReset = !localXmlFile.exists();
		
		if ( needsReset ) {
			String releaseVersion = SdkPreference.getReleaseVersion();
			if (TextUtils.isEmpty(releaseVersion)) {
				Log.d("needResetUI", "没有进行过资源释放");
			}else {
				Log.e("needResetUI", "已释放的资源文件中缺少entry.xml文件");
			}
			
		} else {//版本太低也需要释放资源
				
			try {
				JarEntryParser entryParser = new JarEntryParser();
				entryParser.parse(xmlPath);
				// An existing file is reset when CommonUtil.compareVersion reports its version
				// below 1.0.0. Read or parse errors are only logged and leave needsReset false, so
				// the same file goes on to parseEntryXml. This parse also writes
				// CommonConst.CLIENT_PARAM_KEY_VE, which getVersion reads back.
				needsReset = CommonUtil.compareVersion(entryParser.getVersion(), MIN_VERSION) < 0;
			} catch (XmlPullParserException e) {
				Log.w("needResetUI", "XML解析错误");
			} catch (IOException e) {
				Log.w("needResetUI", "XML读取错误");
			}
		
		}
		return needsReset;
	}
	
	/**
	 * 解析xml配置文件
	 * @throws XmlPullParserException 
	 * @throws IOException 
	 */
	private boolean parseEntryXml() throws IOException, XmlPullParserException {
		// Replaces commandEntries, dispatcherPaths and requiredSpaceMb from a fresh parser; it
		// either returns true or throws, never false.
		JarEntryParser entryParser = new JarEntryParser();
			entryParser.parse(this.xmlPath);
			
			this.commandEntries = entryParser.getCommandEntries();
			this.dispatcherPaths = entryParser.getDispatcherPaths();
			this.requiredSpaceMb  = entryParser.getMinSpace();
			return true;
	}
	
	/**
	 * 实例化Context
	 * 可实例化返回true
	 */
	public boolean initContext( ) {
		
		boolean result = false;		
		// Returns false and changes nothing while SharedVars.context is null. Otherwise it uses
		// the application context, creates the odex directory and resets the retry counter.
		if ( SharedVars.context != null) {
			
			context = SharedVars.context.getApplicationContext();
			
			assets = context.getAssets();
			
			odexDir = context.getCacheDir()
					+ File.separator + ROOT_DIR_NAME 
					+File.separator + JARS_DIR_NAME 
					+ File.separator + ODEX_DIR_NAME;
			
			File odexFile = new File(odexDir);
			if ( ! odexFile.exists() ) {
				odexFile.mkdirs();
			} 
			
			// The asset-relative path UCPaySDK/jars/ ends with a separator, so entry.xml and jar
			// names are appended directly.
			assetDir = ROOT_DIR_NAME + File.separator + JARS_DIR_NAME + File.separator;
			reloadCount = 0;
			result = true;
		}
		return result;
	}
	
	/**
	 * 创建入口执行类工厂方法
	 */
	@SuppressLint("NewApi")
	public synchronized Map<Commands, IDispatcher> createDispatchers() {
        Log.d("creator", "==creator==");

        // Context setup is retried here because the constructor may have run before
        // SharedVars.context was set.
        if ( (context == null && !initContext()) ) {
        	Log.w("creator", "DexLoader初始化失败");
        	return null;
        }

        // Once loaded, the existing map is returned and nothing is reloaded.
        if (loaded && dispatchersByCommand != null) {

            Log.d("creator", "jar包已经加载成功");

            return dispatchersByCommand;
        }

        // A fresh command map replaces any old one before loading starts.
        dispatchersByCommand = new HashMap<Commands, IDispatcher>();

        setJarPath();//设置jar包存放目录路径

        try {

            if ( prepareConfig() ) {//还原到打包状态,覆盖老的resources文件,内存是否足够,版本

                dispatchersByName = new HashMap<String, IDispatcher>();

                DexClassLoader classLoader = null;

                for (String coreName : dispatcherPaths.keySet() ) {

                    DispatcherPath path = dispatcherPaths.get(coreName);

                    String entryClass = path.entryClass; //入口类名
                    String entryjar = path.entryjar;//入口jar包名

                    Log.d("creator", "【entryClass:" + entryClass + "][entryjar:"
                                + entryjar + "][coreName:" + coreName  + "]");

                    // Each jar's loader takes the previous jar's loader as its parent, and the
                    // first takes the app loader. In XML order, a later entry class can therefore
                    // resolve classes from earlier jars.
                    String jarPath = jarDir + File.separator+ entryjar;

                    //多级类加载器父子关系建立
                    classLoader = new DexClassLoader(jarPath,
                            odexDir,
                            null,
                            classLoader == null ? context.getClassLoader() : classLoader );

                    // Each entry class needs a public static no-argument getInstance returning an
                    // IDispatcher; invoke(null) calls it statically.
                    IDispatcher instance = (IDispatcher) classLoader.loadClass(entryClass)
                            .getMethod("getInstance").invoke(null);

                    dispatchersByName.put(coreName, instance);
                }

                for(Commands command:commandEntries.keySet()){

                    String coreName = commandEntries.get(command);                  

                    // A jarApi naming an entry that was not loaded aborts the load through the
                    // ClassNotFoundException handler, which leads to the reset path.
                    if(!dispatchersByName.containsKey(coreName)){
                        throw new ClassNotFoundException();
                    }

                    IDispatcher dispatcher=dispatchersByName.get(coreName);

                    if(dispatcher!=null)
                        dispatchersByCommand.put(command, dispatcher);

                }

                // Registration runs only after the command map is complete, so each dispatcher
                // receives every mapping. The version passed is whatever the last parse stored in
                // CommonConst.CLIENT_PARAM_KEY_VE.
                for ( String name : dispatchersByName.keySet() ) {
                    dispatchersByName.get(name).register(context,
                                                         CommonConst.CLIENT_PARAM_KEY_VE,
                                                         null,
                                                         dispatchersByCommand);//全局注册
                }
                loaded = true;
                return dispatchersByCommand;
            }//if( prepareConfig() ) 
            // A false prepareConfig returns null here without going through resetLoader.
            return null;
        }  catch  (ClassNotFoundException e) {
           Log.e("creator", "找不到对应jar包入口类 ");
        }  catch  (IllegalAccessException e) {
           Log.e("creator", "创建jar入口类实例失败");
        } catch (IOException e) {
            Log.e("creator", e.getMessage());
        } catch (XmlPullParserException e) {
            Log.e("creator", e.getMessage());
        } catch  (InvocationTargetException e) {
           Log.e("creator", "入口类实例化错误,配置文件错误？");
        }  catch  (NoSuchMethodException e) {
           Log.e("creator", "找不到入口实例方法 getInstance() ");
        } 

        // Each caught exception above ends here: loaded is cleared and resetLoader makes the
        // single retry.
        loaded = false;
        return resetLoader();//重置加载器
	}

	
}

package cn.uc.paysdk;

import android.app.Activity;

public class TestActivity extends Activity {
	
	public static ClassLoader mSubLoader;
	private Class<?> loadClassFromSubLoader(String name) throws ClassNotFoundException {
		Class<?> clazz = null;
		try {
		    clazz = mSubLoader.loadClass(name);
		} catch (Exception e) {
			throw new ClassNotFoundException(name, e);
		}
		return clazz;
    }
	@Override
	public ClassLoader getClassLoader() {
		
		final ClassLoader parentLoader = super.getClassLoader();
		// The parent loader is tried first. A miss there throws ClassNotFoundException, so the
		// catch is where mSubLoader is reached. Throws ClassNotFoundException if both fail.
		return new ClassLoader() {

			@Override
			protected Class<?> findClass(String name)
					throws ClassNotFoundException {
				try {
					Class<?> clazz = parentLoader.loadClass(name);//优先使用父类加载器加载
					if (clazz == null) {
						clazz = loadClassFromSubLoader(name);//如果不存在就自己加载
					}
					return clazz;
				} catch (Exception e) {
					e.printStackTrace();
					return loadClassFromSubLoader(name);
				}
			}};	
	}
	
}

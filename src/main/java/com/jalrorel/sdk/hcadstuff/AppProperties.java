package com.jalrorel.sdk.hcadstuff;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Base for property lookup. Loading this class builds a PropertyMatcher, which runs this
 * constructor, so AppHost.activity must be set before first use.
 */
public abstract class AppProperties
{
	private static final byte[]       pathPrimary    = new byte[] { '/', 'r', 's', 'u' };
	      private String                vendorName     = "ExampleVendor";
	      private int                   mode           = 0;
	private static final byte[]       pathSecondary  = new byte[] { '/', 'd', '_', 'p', 'r', 'e', 'f', 's' };

	private static Hashtable<String, String> propertyCache = null;

	static
	{
		InputHandler.matcher = new PropertyMatcher();
	}

	/**
	 * Each construction replaces the shared decoder and decryptor, the latter keyed on the package
	 * name.
	 */
	protected AppProperties()
	{
		ResourceFinder.decoder = new FieldDecoder(new String(new byte[] { 0, 6, -48, -67, -48, -80, -47, -123 }), false, 1 + 1, 1);

		AssetLoader.setDecryptor(new AssetKey(AppHost.activity.getPackageName(), null, 0, AppHost.activity.getPackageName()));
	}
	
	/**
	 * Any exception from stopping the host is swallowed.
	 */
	public static void shutdown()
	{
		try
		{
			if (AppHost.host != null) AppHost.host.stop();
		}
		catch (Exception e3)
		{
		}		
	}

	/**
	 * The first call fills the cache from two bundled streams. A failed read is never retried,
	 * because the cache is already non-null. Package-derived keys win, and any key left unresolved
	 * falls back to the cache.
	 */
	public final String getProperty(String key)
	{
		if (propertyCache == null)
		{
			propertyCache = new Hashtable<>();
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(Registry.openStream(new String(pathPrimary)), "utf-8"), 8192);
				while (true)
				{
					String line = reader.readLine();
					if (line == null) break;
					int cp = line.indexOf(':');
					// Lines without a colon, or starting with one, are skipped.
					if (cp <= 0) continue;

					// The value starts two characters after the colon, so "Name: Foo" maps "Name"
					// to "Foo"; a shorter tail gives "".
					if (line.length() > cp + 2)
					{
						propertyCache.put(line.substring(0, cp), line.substring(cp + 2, line.length()));
					}
					else
						propertyCache.put(line.substring(0, cp), "");
				}
				reader.close();
			}
			catch (Exception e)
			{
			}

			try
			{
				DataStream dais = new DataStream(Registry.openStream(new String(pathSecondary)));
				byte[] data = dais.readAll();
				String value = new String(data);
				
				// Reachable only through the cache fallback, since the "dat" branch below leaves
				// the result null.
				propertyCache.put("dat", value);
				CryptoUtil.close(dais);
			}
			catch (Exception e1)
			{
			}
		}

		String result = null;
		
		try
		{
			PackageInfo packageInfo = AppHost.activity.getPackageManager().getPackageInfo(AppHost.activity.getPackageName(), SignatureVerifier.limit);
			
			if (key.equals("MIDlet-Version") || key.equals("versionName"))
			{
				result = packageInfo.versionName;
			}
			else
			if (key.equals("dat"))
			{
				result = null;
			}
			else
			if (key.equals("versionCode"))
			{
				result = ""+packageInfo.versionCode;
			}
			else
			if (InputHandler.matcher.equals(key))
			{
				result = ""+packageInfo.packageName;
			}
			else
			if (key.equals("MIDlet-Vendor"))
			{
				result = vendorName;
			}
			else
			if (ResourceFinder.decoder.getKey().equals(key))
			{
				result = new PackageFieldReader(key, 4, 2).read(packageInfo, key);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		
		// Hashtable rejects null keys, so a null key returns the result directly.
		if (result == null && (key != null))
			return propertyCache.get(key);
		else
			return result;
	}

	protected final void setMode(final int newMode)
	{
        // Setting the current mode again does nothing.
        if (newMode == mode) return;

		switch (newMode)
		{
			case 1:
				break;
			case 2:
				break;
		}

		mode = newMode;	
	}
}

/*
 * Runs a domain check by handing it to the first enabled plugin in a static list. The list is
 * filled once when the class loads and holds only a socket-based plugin. An empty domain, or a
 * list with no enabled plugin, gives false without any network test.
 */
package com.valtelin.sdk.domaintest;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.domaintest.plugin.HostSocketTestPlugin;
import com.valtelin.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DomainTestPluginManager implements DomainTestPlugin {

	private static final String TAG = "DomainTestPluginManager";

	private static final List<DomainTestPlugin> plugins = new ArrayList<>();

	static {
		plugins.add(new HostSocketTestPlugin());
	}

	@Override
	public boolean testDomain(String domain) {
		if (StringUtils.isEmpty(domain)) {
			return false;
		}

		// only the first enabled plugin decides the result
		for (DomainTestPlugin plugin : plugins) {
			if (plugin.isEnabled()) {
				LogHelper.i(TAG, "plugin:" + plugin.getName() + " isActivated.");
				final boolean testDomain = plugin.testDomain(domain);
				LogHelper.i(TAG, "plugin:" + plugin.getName() + " return " + testDomain);
				return testDomain;
			}
		}
		return false;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

    @Override
    public String getName() {
        return TAG;
    }
}

// Stand-in of the Bukkit API: a flat YAML file of keys, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Options options = new Options();
	private YamlConfiguration defaults;
	private boolean copyDefaults;

	public class Options {
		//With true, save also writes the default keys that are not set
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	public Options options() {
		return options;
	}

	public void setDefaults(YamlConfiguration defaults) {
		this.defaults = defaults;
	}

	public void load(Reader reader) {
		Map<String, Object> loaded = new Yaml().load(reader);
		if (loaded != null) {
			values.putAll(loaded);
		}
	}

	public void load(File file) throws IOException {
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			load(reader);
		}
	}

	//The file's keys, or none when it is missing or cannot be read
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			if (file.exists()) {
				config.load(file);
			}
		}
		catch (IOException | RuntimeException e) {
			Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file, e);
		}
		return config;
	}

	//A key missing here is read from the defaults
	private Object get(String path) {
		if (values.containsKey(path) || defaults == null) {
			return values.get(path);
		}
		return defaults.get(path);
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	//A new list each call, empty when the key is missing
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				list.add(String.valueOf(item));
			}
		}
		return list;
	}

	public void set(String path, Object value) {
		values.put(path, value);
	}

	public void save(File file) throws IOException {
		Map<String, Object> written = new LinkedHashMap<String, Object>();
		if (copyDefaults && defaults != null) {
			written.putAll(defaults.values);
		}
		written.putAll(values);
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			new Yaml(dumper).dump(written, writer);
		}
	}
}

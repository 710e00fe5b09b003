// Stand-in for Fabric Loader's start-up: a Java agent that registers the mods' mixin configs and applies them to game classes.
package standin.fabric;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Enumeration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;

public final class LoaderAgent {
    private LoaderAgent() {
    }

    /**
     * Registers the mixin configs named by every fabric.mod.json on the class path, on the client
     * side, and applies them to net/minecraft classes as they load.
     */
    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        // The side is always client here, while Fabric Loader uses the side being launched.
        MixinEnvironment.getDefaultEnvironment().setSide(Side.CLIENT);

        Enumeration<URL> mods = ClassLoader.getSystemResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = new JsonParser().parse(reader).getAsJsonObject();
                if (mod.has("mixins")) {
                    for (JsonElement config : mod.getAsJsonArray("mixins")) {
                        Mixins.addConfiguration(config.getAsString());
                    }
                }
            }
        }

        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, Phase.INIT);
        gotoPhase.invoke(null, Phase.DEFAULT);

        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                    ProtectionDomain domain, byte[] bytes) {
                // Only net/minecraft classes are mixed here, while Fabric Loader runs mixins over
                // every class its loader loads.
                if (name == null || !name.startsWith("net/minecraft/")) {
                    return null;
                }
                try {
                    String className = name.replace('/', '.');
                    return StandinMixinService.transformer.transformClassBytes(className, className, bytes);
                } catch (Throwable e) {
                    // The JVM swallows a transformer's exception and loads the class unmixed.
                    System.err.println("Mixin transformation of " + name + " failed");
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }
}

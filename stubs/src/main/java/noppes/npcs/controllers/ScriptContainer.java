// Stand-in for CustomNPCs' ScriptContainer; a small working replacement on Nashorn, not the real mod.
package noppes.npcs.controllers;

import java.util.HashMap;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/** One script tab: its code is evaluated once, with every entry of Data as a global, then hooks are called. */
public class ScriptContainer {
    /** Globals of every script. */
    public static final HashMap<String, Object> Data = new HashMap<>();
    /** The container running now. */
    public static ScriptContainer Current;

    private final String code;
    private ScriptEngine engine;

    public ScriptContainer(String code) { this.code = code; }

    /** Calls the script's function named hook with the event, if the script has one. */
    public void run(String hook, Object event) {
        ScriptContainer previous = Current;
        Current = this;
        try {
            if (engine == null) {
                engine = new ScriptEngineManager().getEngineByName("nashorn");
                Data.forEach(engine::put);
                engine.eval(code);
            }
            Data.forEach(engine::put);
            ((Invocable) engine).invokeFunction(hook, event);
        } catch (NoSuchMethodException e) {
            // the script has no such hook
        } catch (Exception e) {
            System.out.println("[CustomNPCs] Script error in " + hook + ": " + e.getMessage());
        } finally {
            Current = previous;
        }
    }
}

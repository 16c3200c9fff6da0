// Stand-in for CustomNPCs' DataScript; a small working replacement on Nashorn, not the real mod.
package noppes.npcs.entity.data;

public class DataScript {}

// Stand-in for the host class net.neoforged.fml.loading.FMLEnvironment: only the members this project calls.
package net.neoforged.fml.loading;

public class FMLEnvironment {
}

// Stand-in for the host class net.neoforged.neoforge.network.registration.PayloadRegistrar: only the members this project calls.
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}

// Stand-in for the host class software.bernie.geckolib.constant.DataTickets: only the members this project calls.
package software.bernie.geckolib.constant;

public class DataTickets {
}

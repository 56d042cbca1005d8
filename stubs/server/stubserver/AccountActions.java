/*
 * The shop stub server's merchant, user, order-consignee and region actions.
 */
package stubserver;

final class AccountActions {

    private AccountActions() {
    }

    static void register(ShopStubServer server) {
    }
}

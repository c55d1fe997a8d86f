// Part of the stand-in backend (see EduServer): plan status, memberships and their checkout page.
package stubserver;

class Plans {

    static void register(EduServer server) {
    }
}

// Part of the stand-in backend (see EduServer): business packages, their checkout page, business users and course assignment.
package stubserver;

class Business {

    static void register(EduServer server) {
    }
}

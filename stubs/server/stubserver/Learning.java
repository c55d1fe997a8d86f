// Part of the stand-in backend (see EduServer): enrolled curriculum, lecture status, quizzes, notes, students, certificates.
package stubserver;

class Learning {

    static void register(EduServer server) {
    }
}

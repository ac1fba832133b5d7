/**
 * The knife's sweep: a bob hung from an upper and a lower rod, each anchored at a place given in
 * pixels.
 */
public final class Pendulum {

    public static final int ORIGIN = 0;

    private Pendulum upper, lower;
    private int anchor, mass, angle, length;
    private double place;

    public Pendulum() {
    }

    public Pendulum(int anchor) {
	this.anchor = anchor;
    }

    public final void setMass(int mass) {
	this.mass = mass;
    }

    public final void setAngle(int angle) {
	this.angle = angle;
    }

    public final void attachUpper(Pendulum rod) {
	upper = rod;
    }

    public final void attachLower(Pendulum rod) {
	lower = rod;
    }

    public final void copyFrom(Pendulum bob) {
	angle = bob.angle;
	upper = bob.upper;
	lower = bob.lower;
    }

    // The light lower rod speeds the swing: the bob turns sqrt(upper mass / lower mass) degrees a
    // swing step.
    private double phase() {
	return Math.toRadians(angle * Math.sqrt((double) upper.mass / lower.mass));
    }

    // Horizontal place, 0 at the upper rod's anchor and 1 at the far end of the sweep.
    public final void step() {
	place = (1 - Math.cos(phase())) / 2;
	anchor = upper.anchor;
    }

    // Vertical place: the bob sinks from the lower rod's anchor by two thirds of the squared lift of
    // half its phase, slowly over the fingers and fast past the far end.
    public final void settle() {
	double lift = 1 - Math.cos(phase() / 2);
	place = lift * lift * 2 / 3;
	anchor = lower.anchor;
    }

    public final void setLength(int length) {
	this.length = length;
    }

    public final int getPosition() {
	return anchor + (int) (length * place);
    }
}

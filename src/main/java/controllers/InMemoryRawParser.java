/*
 * A raw body parser that always keeps the body in memory (Play's Raw parser moves large bodies to a
 * temporary file), up to Play's maximum body length.
 */
package controllers;

import javax.inject.Inject;

import play.api.mvc.PlayBodyParsers;
import play.core.j.JavaParsers;
import play.mvc.BodyParser;
import play.mvc.Http;

public class InMemoryRawParser extends BodyParser.DelegatingBodyParser<Http.RawBuffer, play.api.mvc.RawBuffer> {

    @Inject
    public InMemoryRawParser(PlayBodyParsers parsers) {
        super(parsers.raw(parsers.DefaultMaxDiskLength(), parsers.DefaultMaxDiskLength()), JavaParsers::toJavaRaw);
    }
}
